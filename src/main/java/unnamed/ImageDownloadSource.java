/*
 * Downloads the image at getUrl() into the file at getFilePath(), copying it in 2048-byte chunks
 * and reporting percentage progress and a final result to the host. The cancelled flag is checked
 * before starting, after each read and before the final report, so a cancellation stops the copy
 * and suppresses the finished callback. Subclasses can adjust the connection through
 * configureConnection before any data is requested.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import print.io.beans.GenericPhoto;

public abstract class ImageDownloadSource extends ImageSource {
   public ImageDownloadSource(GenericPhoto photo) {
      super(photo);
   }

   @Override
   protected void download() {
      if (!this.cancelled) {
         boolean success = true;
         File file = new File(this.getFilePath());
         // An existing file skips the download entirely, so success stays true and the host
         // still hears success.
         if (!file.exists()) {
            InputStream input = null;
            OutputStream output = null;

            try {
               URLConnection connection = new URL(this.getUrl()).openConnection();
               this.configureConnection(connection);
               // URLConnection returns -1 here when the server gives no length.
               int contentLength = connection.getContentLength();
               input = new BufferedInputStream(connection.getInputStream());
               output = new FileOutputStream(file);
               long total = 0L;
               byte[] buffer = new byte[2048];

               while (true) {
                  int read = input.read(buffer);
                  // Cancellation is checked after each read, so the chunk just read is dropped
                  // rather than written.
                  if (read == -1 || this.cancelled) {
                     break;
                  }

                  output.write(buffer, 0, read);
                  total += read;
                  // progress can only be computed when the server reports a length
                  if (contentLength > 0) {
                     // Multiplying by 100 before dividing keeps small fractions from truncating to
                     // zero: 1024 of 4096 bytes gives 102400 / 4096 = 25.
                     this.host.reportProgress(this, (int)(100L * total / contentLength));
                  }
               }

               output.flush();
            } catch (MalformedURLException e) {
               AppLog.error("GenericImageSource", "Error while downloading image.");
               e.printStackTrace();
               success = false;
            } catch (IOException e) {
               AppLog.error("GenericImageSource", "Error while downloading image.");
               e.printStackTrace();
               success = false;
            } finally {
               // Either stream may still be null if an earlier step threw; the empty catches
               // absorb that, so cleanup never changes the reported outcome.
               try {
                  output.close();
               } catch (Exception e) {
               }

               try {
                  input.close();
               } catch (Exception e) {
               }
            }

            // a cancelled or failed download leaves a partial file behind
            if ((this.cancelled || !success) && file.exists()) {
               file.delete();
            }
         }

         if (!this.cancelled) {
            this.host.reportFinished(this, success);
         }
      }
   }

   /**
    * Called after the connection is opened but before its length or stream is read; the default
    * leaves it unchanged.
    */
   protected void configureConnection(URLConnection connection) {
   }
}
