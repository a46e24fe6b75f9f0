/*
 * Netty decoder that cuts the inbound stream into frames of a 4-byte type, a 4-byte body length, a
 * 4-byte mask and then the body. Each frame is emitted as a ReadByte holding the type and the raw
 * body. It regains alignment by sliding one byte at a time until the first int is a known type.
 * When a body is incomplete it rewinds, and decode runs again once more bytes arrive.
 */
package com.elmebex.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class Decoder extends ByteToMessageDecoder {  
      
    //服务器接收的还没有粘包和拆包处理的协议  
    public static int BASE_LENTH=12;// 能读取一个长度的长度。  
      
    @Override  
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)  throws Exception {  
      
        // 可读长度必须大于基本长度  
        if (in.readableBytes() >= BASE_LENTH)  
        {  
            int beginReader;  
            int type;  
            // 标记初始读取位置,读取消息头部的标识  
            while (true)  
            {  
                // beginReader records where this candidate frame starts, so later failures can
                // rewind to it or to one byte past it.
                beginReader = in.readerIndex();  
                in.markReaderIndex();  
                // readInt reads big-endian, the ByteBuf default, so the type must arrive in that
                // order to match.
                type = in.readInt();  
                if(type == 200 ||  
                        type == 500 ||  
                        type == 20000 ||  
                        type == 20002 ||  
                        type == 20003 ||  
                        type == 20004 ||  
                        type == 20005 ||  
                        type == 20010 ||  
                        type == 20011 ||  
                        type == 20058 ||  
                        type == 20037) 
                {  
                    break;  
                }  
                // No known type starts at this offset, so the reader rewinds and drops one byte. A
                // stream with one stray leading byte therefore lines up on the next pass.
                in.resetReaderIndex();  
                in.readByte();  
                //出现粘包或者少包时出现在这里  
                if (in.readableBytes() < BASE_LENTH)  
                {  
                    return;  
                }  
            }  
  
            // At least 12 bytes were readable before the type was read, so this length read and
            // the mask read cannot underflow.
            int length=in.readInt(); 
            if (length < 0)
            {
                // 长度非法，跳过一个字节重新寻找消息头
                in.readerIndex(beginReader + 1);
                return;
            }

            // 跳过掩码字段
            in.readInt();
            int readLength=in.readableBytes();  
            // When the body is incomplete, the reader rewinds to the frame start so the whole
            // header is parsed again later. For example, a length of 100 with 60 bytes left
            // returns with nothing consumed.
            if(readLength<length)  
            {  
                // 复位读取的位置  
                in.readerIndex(beginReader);  
                return;  
            }  
  
            byte[] data = new byte[length];  
              
            //dataArray 是读取出来的数据字节流。  
            in.readBytes(data);  
  
            /************************************************************************* 
             * 现在拿到了需要的所有字节内容[data] 注意[data]的内容是没有被decode过的。 按照需求decode[data]返回Object 
             *************************************************************************/  

            ReadByte message = new ReadByte();
            message.type = type;
            message.content = data; // 这里message.content=data是未解码的原始数据,如果还需要做加密解密处理的，可以在协议那里处理。
            out.add(message); //添加到解码结果集
        }  
    }  
    /**
     * Little-endian encoding: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public byte[] Int2Bytes_LE(int iValue)  
    {  
        byte[] rst=new byte[4];  
        // 先写int的最后一个字节，&上0xff，得到最后一个字节  
        rst[0]=(byte) (iValue & 0x000000ff);  
        // 再写int倒数第二个字节。  
        // 把iVaule右移一个字节，再&上0xff，得到的是倒数第二个字节  
        rst[1]=(byte) ((iValue & 0x0000ff00) >> 8);  
        // 数组第三个元素，类似上一条解释。  
        rst[2]=(byte) ((iValue & 0x00ff0000) >> 16);  
        // 最高位字节，直接右移24位  
        rst[3]=(byte) ((iValue & 0xff000000) >> 24);  
        return rst;  
    } 
    /**
     * Renders a byte's bits from high to low with a comma between the nibbles; for example, 5
     * gives "0000,0101".
     */
    public String byteToBitString(byte b) {
    	  return  "" +(byte) ((b >> 7) & 0x1) +
    	          (byte) ((b >> 6) & 0x1) + 
    	          (byte) ((b >> 5) & 0x1) + 
    	          (byte) ((b >> 4) & 0x1) +
    	          "," + (byte) ((b >> 3) & 0x1) + 
    	          (byte) ((b >> 2) & 0x1) + 
    	          (byte) ((b >> 1) & 0x1) + 
    	          (byte) ((b >> 0) & 0x1);
    	}
}
