/* ShareController.share(method) runs the page's own handler (set as ShareController.handler) with
   'timeline' or 'appMessage'; false tells the app to share the title and URL itself. */
(function () {
    if (window.ShareController) {
        return;
    }
    window.ShareController = {
        handler: null,
        share: function (method) {
            if (typeof window.ShareController.handler !== 'function') {
                return false;
            }
            window.ShareController.handler(method);
            return true;
        }
    };
})();
