/*
 * Handles taps on the result thumbnail. When the activity was started to capture for another app,
 * it hands back the last video or photo and adds the thumbnail bitmap as the "data" extra. It does
 * this either by copying the file into the caller's output URI or by returning a file URI, then
 * tears down the views and finishes. Otherwise it calls connectMediaScanner. captureMode 0 selects
 * the video path, and any other mode selects the photo path. In both paths the file must exist and
 * be readable, or the tap does nothing beyond the click animation.
 */
package com.zenvifen.snaptimelite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ResultClickListener implements View.OnClickListener {
    final SnapTime activity;

    ResultClickListener(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.clearAllAnimations();
        this.activity.thumbnail.startAnimation(this.activity.clickAnimation);
        if (this.activity.captureMode == 0)
        {
            // Video is handed over only when recording and the timer have stopped, so a tap during
            // recording or the countdown does nothing.
            if (!this.activity.videoRecording && !this.activity.timerActive && SnapTime.videoFile != null
                    && SnapTime.videoFile.exists() && SnapTime.videoFile.canRead())
                if (this.activity.fromIntentCapture)
                {
                    // With an output URI, the bytes are written to it; without one, the result
                    // points at the file itself.
                    if (this.activity.outputUri != null)
                        try (InputStream inStream = new FileInputStream(SnapTime.videoFile);
                             OutputStream outStream = this.activity.getContentResolver().openOutputStream(this.activity.outputUri))
                        {
                            // Bytes are copied in 1024-byte chunks until read reports no more, and
                            // try-with-resources closes both streams.
                            byte[] byteBuf = new byte[1024];
                            while (true)
                            {
                                int len = inStream.read(byteBuf);
                                if (len <= 0)
                                    break;
                                outStream.write(byteBuf, 0, len);
                            }
                            Intent intent = new Intent();
                            if (this.activity.videoThumbBitmap != null)
                            {
                                intent.putExtra("data", this.activity.videoThumbBitmap);
                            }
                            this.activity.setResult(Activity.RESULT_OK, intent);
                        }
                        catch (IOException ex)
                        {
                            // A failed copy reports RESULT_CANCELED. A NullPointerException shows
                            // a toast instead, and other exceptions are ignored; in both cases no
                            // new result is set, and the activity still finishes below.
                            this.activity.setResult(Activity.RESULT_CANCELED, new Intent());
                        }
                        catch (NullPointerException ex)
                        {
                            this.activity.showToast("Fail to send the video.");
                        }
                        catch (Exception ignored)
                        {
                        }
                    else
                    {
                        try
                        {
                            Intent resultIntent = new Intent();
                            resultIntent.setDataAndType(Uri.parse("file://" + SnapTime.videoFile), "video/*");
                            if (this.activity.videoThumbBitmap != null)
                            {
                                resultIntent.putExtra("data", this.activity.videoThumbBitmap);
                            }
                            this.activity.setResult(Activity.RESULT_OK, resultIntent);
                        }
                        catch (NullPointerException ignored)
                        {
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                    // Finishing runs on every handover path, including after a failed copy.
                    this.activity.cleanupViews();
                    ViewRecycler.recycle(this.activity.getWindow().getDecorView());
                    System.gc();
                    this.activity.finish();
                }
                else
                {
                    // Outside intent capture, the tap only calls connectMediaScanner.
                    this.activity.connectMediaScanner();
                }
        }
        else if (SnapTime.photoFile != null && SnapTime.photoFile.exists() &&
                SnapTime.photoFile.canRead()) {
            if (this.activity.fromIntentCapture) {
                if (this.activity.outputUri != null) {
                    try (InputStream inputStream = new FileInputStream(SnapTime.photoFile);
                         OutputStream outputStream = this.activity.getContentResolver().openOutputStream(this.activity.outputUri)) {
                        byte[] buffer = new byte[1024];
                        while(true) {
                            int length = inputStream.read(buffer);
                            if (length <= 0) break;
                            outputStream.write(buffer, 0, length);
                        }
                        Intent resultIntent = new Intent();
                        if (this.activity.thumbBitmap != null) {
                            resultIntent.putExtra("data", this.activity.thumbBitmap);
                        }
                        this.activity.setResult(Activity.RESULT_OK, resultIntent);
                    } catch (IOException ex) {
                        Intent cancelIntent = new Intent();
                        this.activity.setResult(Activity.RESULT_CANCELED, cancelIntent);
                    } catch (NullPointerException ex) {
                        this.activity.showToast("Fail to send the photo.");
                    } catch (Exception ignored) {
                    }
                }
                else {
                    try {
                        Intent resultIntent = new Intent();
                        resultIntent.setDataAndType(Uri.parse("file://" + SnapTime.photoFile), "image/*");
                        if (this.activity.thumbBitmap != null) {
                            resultIntent.putExtra("data", this.activity.thumbBitmap);
                        }
                        this.activity.setResult(Activity.RESULT_OK, resultIntent);
                    } catch (NullPointerException nullPointerException) {
                    } catch (Exception ex) {
                    }
                }
                this.activity.cleanupViews();
                ViewRecycler.recycle(this.activity.getWindow().getDecorView());
                System.gc();
                this.activity.finish();
            }
            else {
                this.activity.connectMediaScanner();
            }
        }
    }
}
