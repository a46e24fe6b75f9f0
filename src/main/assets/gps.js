// setGps(json): one GpsData as JSON text, one line per device. Where the app offers "Android"
// (the home screen), a tap on a device selects it.
var rows = {};
function setGps(json) {
  var g = JSON.parse(json);
  var row = rows[g.deviceId];
  if (!row) {
    row = rows[g.deviceId] = document.createElement('p');
    row.onclick = function () { if (window.Android) Android.callDevice(g.deviceId, '1'); };
    document.getElementById('gps').appendChild(row);
  }
  row.textContent = (g.deviceName || g.deviceId) + ': ' + g.latitude + ', ' + g.longitude
      + '  ' + g.speed + ' km/h  ' + g.dateTime;
}
