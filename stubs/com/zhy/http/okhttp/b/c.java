/*
 * Stand-in for the okhttputils library's file callback (com.zhy.http.okhttp.b.c), which no
 * registry serves: saves the answer's body as dir/name, then reports a(file, id) or
 * a(call, e, id) on the main thread.
 */
package com.zhy.http.okhttp.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class c extends b<File> {

    private final String dir;
    private final String name;

    public c(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public Object b(Response response, int id) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public abstract void a(File file, int id);

    public abstract void a(Call call, Exception e, int id);

    @Override
    public void onError(Call call, Exception e, int id) {
        a(call, e, id);
    }

    @Override
    public void onResponse(File file, int id) {
        a(file, id);
    }
}
