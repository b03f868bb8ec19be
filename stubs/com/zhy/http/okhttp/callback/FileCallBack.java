/*
 * Stand-in for the okhttputils library's file callback (com.zhy.http.okhttp.callback.FileCallBack),
 * which no registry serves: saves the answer's body as dir/name, then reports onResponse(file, id)
 * or onError(call, e, id) on the main thread.
 */
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {

    private final String dir;
    private final String name;

    public FileCallBack(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // This copies the body without calling inProgress, while okhttputils' FileCallBack reports
        // download progress.
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

}
