/*
 * Feeds a remote PDF to the Android print framework. The framework calls onLayout first; here that
 * reports a document whose page count is unknown. It then calls onWrite, which streams the bytes
 * at the stored URL straight into the destination file descriptor and reports either success for
 * all pages or failure.
 */
package com.callavia.android.eedition.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    /**
     * The URL must be absolute and well-formed. A malformed one raises an exception inside
     * onWrite, and that is reported through onWriteFailed.
     */
    private final String url;

    public PdfDocumentAdapter(String url) {

        this.url = url;

    }

    /**
     * The print framework calls this on the main thread, so the download runs on a thread of its
     * own. The cancellationSignal is not checked while copying.
     */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        new Thread(() -> {
            URL downloadUrl = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {

                downloadUrl = new URL(url);

                inputStream = downloadUrl.openStream();
                outputStream = new FileOutputStream(destination.getFileDescriptor());
                // The bytes are copied 1024 at a time, and each chunk is written exactly as read,
                // with no parsing.
                byte[] buffer = new byte[1024];
                int length;


                // read returns -1 at end of stream. It returns 0 only for an empty buffer, so with
                // this buffer the loop ends at end of stream.
                while ((length = inputStream.read(buffer)) > 0) {

                    outputStream.write(buffer, 0, length);

                }


                // Reached only when the copy completes; a failure is reported from the catch below.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (Exception e) {

                e.printStackTrace();
                // getMessage can be null, in which case the failure is reported without any text.
                callback.onWriteFailed(e.getMessage());

            } finally {
                try {

                    // Each stream is closed only if it was actually opened, since either open step
                    // can throw first.
                    if (inputStream != null) {

                        inputStream.close();

                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }
        }).start();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        // If the job was cancelled before layout, the framework is told so and no document info is
        // built.
        if (cancellationSignal.isCanceled()) {

            callback.onLayoutCancelled();
            return;

        }


        // The page count is not set, so it stays at PrintDocumentInfo.PAGE_COUNT_UNKNOWN, and the
        // print system works out the pages from the PDF bytes.
        PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                .Builder("edition file")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);

        PrintDocumentInfo info = builder.build();

        // Passing true marks the content as changed, so the framework asks for a fresh onWrite
        // after this layout.
        callback.onLayoutFinished(info, true);

    }

}
