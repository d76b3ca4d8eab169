package com.youku.dlnadmc.callback;

/**
 * Phone-side HTTP server: size and type of the content a request asks for.
 */
public interface ServerGetInfoCallback {
    /**
     * @param uri request path and query
     * @return the content info, or null when there is no such content
     */
    FileInfo onGetInfo(String uri);

    class FileInfo {
        public long mLength;
        public String mMimeType;

        public FileInfo(long length, String mimeType) {
            mLength = length;
            mMimeType = mimeType;
        }
    }
}
