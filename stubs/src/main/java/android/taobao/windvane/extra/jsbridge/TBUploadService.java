// Stand-in for the WindVane hybrid SDK (not served): the photo upload service the camera plugin
// uses; only registered by class here (WVCamera.registerUploadService).
package android.taobao.windvane.extra.jsbridge;

public class TBUploadService {
}
