// Stand-in for OkGo's Progress (com.lzy.net:okgo, not served by any registry): the state of one
// download as its listeners see it.
package com.lzy.okgo.model;

public class Progress {
    public static final int NONE = 0;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;
}
