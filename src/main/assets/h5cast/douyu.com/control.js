/*
 * Hands the cast controls to the cast script (main.js): the app fills %playingControlHtml% (the
 * control template sized for the video), %status% (1 starting, 2 playing, 3 paused, 4 not casting),
 * %position% and %duration% (seconds).
 */
(function () {
    var html = '%playingControlHtml%';
    if (typeof window._mt_showControl === 'function') {
        window._mt_showControl(html, %status%, %position%, %duration%);
    }
})();
