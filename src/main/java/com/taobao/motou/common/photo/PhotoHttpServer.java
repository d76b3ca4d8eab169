package com.taobao.motou.common.photo;

/**
 * Type of LocalPhotoManager's unused server field. Photos are served by the DLNA stack's HTTP
 * server through PhotoReaderManager, so nothing creates this.
 */
public class PhotoHttpServer {
}
