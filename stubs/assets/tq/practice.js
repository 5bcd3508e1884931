// Stand-in for the app's web quiz engine (not in this repo): the practice pages' script.
function filter(a, f) { var r = []; for (var i = 0; i < a.length; i++) if (f(a[i])) r.push(a[i]); return r; }
var blf = {r7t: function (v) { return {r7v: v}; }};
function Quizlib() { this.urlOpts = Quizlib.g6i9(); this.tdf = this.urlOpts; this.idx = 0; this.q91r = 0; this.q91i = 0; this.timeLim = 0; this.g90c = []; }
Quizlib.g6i9 = function () { return location.search.substring(1); };
Quizlib.prototype.zZ9 = function () { this.g90c = []; for (var i = 0; i < 10; i++) this.g90c.push({answered: false, ah: {r7v: ""}}); };
Quizlib.prototype.Yd = function () { var q = this, h = this.g90c[this.idx];
  document.getElementById("q").innerHTML = "<p>" + this.tdf + " #" + (this.idx + 1) + "</p><input id='a' value='" + h.ah.r7v + "'><button id='ok'>OK</button>";
  document.getElementById("ok").onclick = function () { h.ah = {r7v: document.getElementById("a").value}; h.answered = true; q.idx = (q.idx + 1) % q.g90c.length; q.g6f0 && q.g6f0(); q.Yd(); }; };
Quizlib.prototype.v9 = function () {};
Quizlib.prototype.q95 = function () {};
Quizlib.prototype.bz1r = function (mode) { document.getElementById("bar").style.display = mode ? "" : "none"; };
window.onload = function () { var q = window.quiz = new Quizlib(); if (!(q.restoreAnswers && q.restoreAnswers())) { q.zZ9(); q.Yd(); } };
