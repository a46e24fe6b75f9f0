/*
 * Inflates view_title_bar into itself and wires the left button, right button and search field to
 * listeners that may be set later. Each callback checks for null, so events before a listener is
 * set are ignored. The setters change only text or visibility, and setSearch swaps the title for
 * the search field.
 */
package com.elmebex.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmebex.R;

/**
 * Title bar: back button on the left, title (or a search field) in the middle, a text button on
 * the right (hidden until setRightVisable(true)).
 */
public class TitleBarView extends RelativeLayout {
    private ImageView left;
    private TextView title, right;
    private EditText search;
    private ClickListener listener;
    private TextWatcherListener textListener;

    public interface ClickListener {
        void leftClick();

        void rightClick();
    }

    public interface TextWatcherListener {
        void textWatcher(String content);
    }

    /**
     * A bar built in code passes a null AttributeSet on to the inflating constructor.
     */
    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views inside this RelativeLayout, so the
        // findViewById calls below find them as its children.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        left = findViewById(R.id.tb_left);
        title = findViewById(R.id.tb_title);
        right = findViewById(R.id.tb_right);
        search = findViewById(R.id.tb_search);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setTitleBarListener can be called
                // after construction or replaced later.
                if (listener != null) listener.leftClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.rightClick();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including setText calls, and passes the whole current
                // text rather than the change.
                if (textListener != null) textListener.textWatcher(s.toString());
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public void setRightVisable(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
        right.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftVisable(boolean visible) {
        left.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the search field in place of the title.
     */
    public void setSearch(boolean isSearch) {
        search.setVisibility(isSearch ? VISIBLE : GONE);
        // Both visibilities change together, so after setSearch exactly one of the title and the
        // search field is shown.
        title.setVisibility(isSearch ? GONE : VISIBLE);
    }

    public void setTitleBarListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setTitleEditTextListener(TextWatcherListener listener) {
        this.textListener = listener;
    }
}
