/*
 * Loads one image on a background thread, shows it in an ImageView, and keeps a copy on disk under
 * a local folder. The first execute argument is the image URL. The cached file's path is the
 * folder plus the URL's file part. The disk copy is read unless fromUrlOnly is set; otherwise the
 * image is downloaded and saved over it. onPostExecute then runs on the UI thread, sets the
 * drawable and calls the handler from setTaskHandlerimage, so that handler must be set before the
 * task finishes.
 */
package com.example.SailingEducation;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class downloadimage extends AsyncTask<String, Void, Drawable> {

    private ImageView currimagesview ;
    private boolean append ;
    private String localimagePath ;
    private boolean fromUrlOnly = false;

    public downloadimage(ImageView currimagesview, String localimagePath, boolean fromUrlOnly){
        this.currimagesview = currimagesview ;
        this.localimagePath = localimagePath ;
        this.fromUrlOnly = fromUrlOnly ;
    }
    @Override
    protected Drawable doInBackground(String... value) {
        return loadImageFromNetwork(value[0]);
    }

    /**
     * 如果本地已有图片且未要求只从网络加载，就读取本地图片，否则从网络下载并保存到本地
     */
    private Drawable loadImageFromNetwork(String imageUrl) //加载图片
    {
        Drawable drawable = null;
        try {
            String filePath = localimagePath + new URL(imageUrl).getFile() ;
            File f = new File(filePath) ;
            // A URL path whose ".." segments resolve outside the folder is refused; the
            // IOException is caught below, so null is returned and the failure callback runs.
            if (!isInsideDir(new File(localimagePath), f)) {
                throw new IOException("Image path outside image folder: " + filePath);
            }
            //是否允许加载本地图片
            boolean fromLocal ;
            if(fromUrlOnly){
                fromLocal = false ;
            }
            else{
                fromLocal = true ;
            }
            // The disk copy is used only when it exists and fromUrlOnly is false.
            if (f.exists()  && fromLocal) {
                drawable = Drawable.createFromPath(filePath) ;
            }
            else {
                //先判断文件夹是否存在
                String dirpath = filePath.substring(0,filePath.lastIndexOf("/")) ;
                File dir = new File(dirpath) ;
                if(!dir.exists())
                    dir.mkdirs() ;
                //保存文件
                // The bytes go to a ".tmp" file that is renamed to filePath only once the download
                // is complete, so a cut-off download leaves no cached file to be read next time.
                // append is never assigned, so it is false here and an existing file is
                // overwritten, not appended.
                try (InputStream in   =   new URL(imageUrl).openStream();
                     FileOutputStream fos = new FileOutputStream(filePath + ".tmp", append)) {

            /*创建一个大小为8k的缓冲区:提高IO流***/
                    byte[] btbuffer = new byte[1024 * 8];

                    int filelen = 0;

            /*把IO流中的数据读入到缓冲区中并且创建一个文件输出流
             * 将缓冲区内的数据写入到文件*/

                    while ((filelen = in.read(btbuffer)) > 0)
                        fos.write(btbuffer, 0, filelen);
                }
                // This runs after try-with-resources has closed both streams, so the renamed file
                // holds every byte written.
                new File(filePath + ".tmp").renameTo(f);
                drawable = Drawable.createFromPath(filePath);
            }
        } catch (IOException e) {
        }

        // Null here means an IOException was thrown or the file could not be decoded into a
        // Drawable.
        return drawable ;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links before comparing. A
     * trailing separator is added so that "/data/photo" does not match "/data/photo2/x".
     */
    private static boolean isInsideDir(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return f.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected void onPostExecute(Drawable result){
        // A null result comes from any load failure in doInBackground.
        if(result!=null) {
            currimagesview.setImageDrawable(result);
            taskHandler.loadimageSuccessful();
        }
        else{
            taskHandler.loadimageFailed();
        }
    }
    HttpTaskHandlerimage taskHandler ;
    public void setTaskHandlerimage(HttpTaskHandlerimage taskHandlerimage){
        taskHandler = taskHandlerimage ;
    }
    public interface HttpTaskHandlerimage{
        void loadimageSuccessful();
        void loadimageFailed();
    }
}
