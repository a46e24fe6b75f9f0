// json(page, last) adds a page of GpsData points (last is 1 on the final page); setInit() clears.
var points = [], index = 0, timer = null, interval = 500;
function text(p) { return p.dateTime + '  ' + p.latitude + ', ' + p.longitude + '  ' + p.speed + ' km/h'; }
function setInit() {
  stop(); points = []; index = 0;
  document.getElementById('points').innerHTML = '';
  document.getElementById('now').textContent = '';
  document.getElementById('count').textContent = '0';
}
function json(page, last) {
  var list = document.getElementById('points');
  JSON.parse(page).forEach(function (p) {
    points.push(p);
    var li = document.createElement('li');
    li.textContent = text(p);
    list.appendChild(li);
  });
  document.getElementById('count').textContent = points.length + (last == 1 ? '' : ' ...');
}
// startAnimation() steps through the points, or stops when already running.
function startAnimation() { if (timer) stop(); else if (points.length) step(); }
function step() {
  if (index >= points.length) { index = 0; timer = null; return; }
  document.getElementById('now').textContent = (index + 1) + '/' + points.length + '  ' + text(points[index++]);
  timer = setTimeout(step, interval);
}
function stop() { clearTimeout(timer); timer = null; }
// speedUpdate(n): n runs from 25 (fast) to 125 (slow).
function speedUpdate(n) { interval = n * 10; }
