/*
 * Saves a captured JPEG off the UI thread. doInBackground writes the raw bytes to a temporary
 * file, decodes and resizes them, applies the square crop, mirroring and rotation, optionally
 * draws the text stamp, then writes the final JPEG and copies EXIF onto it. A short status string
 * carries the outcome to onPostExecute. On the UI thread, that step announces the file to the
 * media scanner, shows the thumbnail, recycles the bitmaps, removes a leftover temporary file and
 * restarts the preview. The fields let that cleanup reach objects made on the background thread.
 */
package com.zenvifen.snaptimelite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class PhotoSaveTask extends AsyncTask<byte[], Void, String> {
    final SnapTime activity;
    /**
     * Temporary copy of the raw capture, kept so that finishProcessing can remove it after a
     * failed save.
     */
    File tempFile;
    /**
     * The bitmaps are kept as fields so that finishProcessing can recycle them whatever the
     * result.
     */
    Bitmap sourceBitmap;
    Bitmap scaledBitmap;
    Bitmap resultBitmap;
    Bitmap stampBitmap;

    PhotoSaveTask(SnapTime snapTime)
    {
        super();
        this.tempFile = null;
        this.sourceBitmap = null;
        this.scaledBitmap = null;
        this.resultBitmap = null;
        this.stampBitmap = null;
        this.activity = snapTime;
    }

    /**
     * Returns "DONE" on success; otherwise it returns a code naming the failure: "FN" for file not
     * found, "IO", "OM" for out of memory, "NULL" for a null pointer and "ERROR" for anything
     * else. Only photoData[0] is read.
     */
    protected String saveImage(byte[]... photoData)
    {
        String processResult = "DONE";
        int sampleSize = 1;

        // One timestamp names the temporary file, the plain file and the stamped _ST variant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = dateFormat.format(new Date());

        File tempOutputFile = new File(SnapTime.photoDir, timestamp + "_tmp.jpg");
        // finishProcessing deletes it when an early return below leaves it on disk.
        this.tempFile = tempOutputFile;
        // The raw bytes are written unchanged so the decoder and ExifInterface can read them from
        // disk; try-with-resources closes the stream on every path.
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempOutputFile)) {
            fileOutputStream.write(photoData[0]);
            fileOutputStream.flush();
        } catch (FileNotFoundException ex) {
            return "FN";
        } catch (IOException ex) {
            return "IO";
        } catch (OutOfMemoryError ex) {
            return "OM";
        } catch (NullPointerException ex) {
            return "NULL";
        } catch (Exception ex) {
            return "ERROR";
        }

        // Downsample large captures while decoding
        long pixelCount = (long) this.activity.photoWidth * this.activity.photoHeight;
        // The branches assume the three pixel limits rise in order, and each step doubles the
        // sample size. For example, a 12,000,000-pixel capture above the first limit but within
        // the second gets sampleSize 2, and the decoder returns about a quarter of the pixels.
        if (pixelCount <= this.activity.fullDecodeMaxPixels) {
            sampleSize = 1;
        } else if (pixelCount > this.activity.fullDecodeMaxPixels && pixelCount <= this.activity.halfDecodeMaxPixels) {
            sampleSize = 2;
        } else if (pixelCount > this.activity.halfDecodeMaxPixels && pixelCount <= this.activity.quarterDecodeMaxPixels) {
            sampleSize = 4;
        } else {
            sampleSize = 8;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;

        try {
            this.sourceBitmap = BitmapFactory.decodeFile(tempOutputFile.getAbsolutePath(), decodeOptions);
            // The decoded image is scaled back to photoWidth by photoHeight, so sampling cuts
            // memory while decoding while the output keeps the requested size.
            this.scaledBitmap = Bitmap.createScaledBitmap(this.sourceBitmap, this.activity.photoWidth, this.activity.photoHeight, true);
        } catch (OutOfMemoryError ex) {
            return "OM";
        } catch (NullPointerException ex) {
            // decodeFile gives null for data it cannot read.
            return "NULL";
        }

        if (this.activity.captureMode == 2) {
            // captureMode 2 saves the square crop made by cropSquare.
            this.scaledBitmap = this.activity.cropSquare(this.scaledBitmap);
        }

        // For the front camera with frontUnmirror on, the image is flipped left to right and
        // turned 90 degrees. It is then turned by the orientation hint plus 90 in portrait, or
        // minus 90 otherwise. All other cases turn it by the hint alone.
        if (!this.activity.backCamera && this.activity.frontUnmirror) {
            Matrix mirrorMatrix = new Matrix();
            mirrorMatrix.preScale(-1.0f, 1.0f);
            mirrorMatrix.postRotate(90.0f);

            this.scaledBitmap = Bitmap.createBitmap(this.scaledBitmap, 0, 0,
                    this.scaledBitmap.getWidth(), this.scaledBitmap.getHeight(), mirrorMatrix, true);

            if (this.activity.isPortrait) {
                // rotateBitmap recycles the bitmap it is given when it makes a new one, so the
                // field must take its return value.
                this.scaledBitmap = this.activity.formatter.rotateBitmap(this.scaledBitmap,
                        this.activity.cameraOrientationHint + 90);
            } else {
                this.scaledBitmap = this.activity.formatter.rotateBitmap(this.scaledBitmap,
                        this.activity.cameraOrientationHint - 90);
            }
        } else {
            this.scaledBitmap = this.activity.formatter.rotateBitmap(this.scaledBitmap, this.activity.cameraOrientationHint);
        }

        // Any of the first five stamp flags sends the save through the canvas path with the _ST
        // file name.
        boolean hasOverlay = this.activity.stampFlags[0] || this.activity.stampFlags[1] || this.activity.stampFlags[2]
                || this.activity.stampFlags[3] || this.activity.stampFlags[4];

        if (!hasOverlay) {
            try {
                // The plain save writes at JPEG quality 100 and replaces the shared
                // SnapTime.photoFile, which finishProcessing and the thumbnail click then read.
                SnapTime.photoFile = new File(SnapTime.photoDir, timestamp + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(SnapTime.photoFile);
                this.scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                if (tempOutputFile != null && tempOutputFile.exists()) {
                    // Compressing a bitmap writes no camera EXIF, so the tags are copied from the
                    // raw temporary file, which still holds them.
                    this.activity.formatter.copyExifAttributes(
                            tempOutputFile.getAbsolutePath(),
                            SnapTime.photoFile.getAbsolutePath());
                }
            } catch (FileNotFoundException ex) {
                return "FN";
            } catch (IOException ex) {
                return "IO";
            } catch (OutOfMemoryError ex) {
                return "OM";
            } catch (NullPointerException ex) {
                return "NULL";
            } catch (Exception ex) {
                return "ERROR";
            }
        } else {
            try {
                // The stamp is drawn on a new ARGB_8888 copy of the same size. scaledBitmap stays
                // untouched and is what finishProcessing shows as the thumbnail.
                this.resultBitmap = Bitmap.createBitmap(
                        this.scaledBitmap.getWidth(), this.scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawingCanvas = new Canvas(this.resultBitmap);

                if (drawingCanvas != null) {
                    drawingCanvas.drawBitmap(this.scaledBitmap, 0.0f, 0.0f, null);

                    int resultWidth = this.resultBitmap.getWidth();
                    int resultHeight = this.resultBitmap.getHeight();

                    int effectiveDimension = resultWidth >= resultHeight ? resultHeight : resultWidth;
                    // Sizes scale with the shorter side divided by 374.4. For 3000 by 4000,
                    // scaleRatio is about 8.01, giving textSize 128, padding 16, and a baseline 24
                    // pixels above the bottom, at y 3976.
                    float scaleRatio = effectiveDimension / 374.4f;

                    int textSize = (int) (16.0f * scaleRatio);
                    int padding = (int) (2.0f * scaleRatio + 0.5f);
                    int textY = resultHeight - (int) (3.0f * scaleRatio + 0.5f);

                    // stampOpacity is read as a percentage of full alpha for the black box behind
                    // the text.
                    int bgAlpha = Math.round(this.activity.stampOpacity * 255 / 100);
                    Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bgPaint.setStyle(Paint.Style.FILL);
                    bgPaint.setColor(Color.BLACK);
                    bgPaint.setAlpha(bgAlpha);

                    // The text is drawn only if it has more than one character.
                    if (this.activity.stampFlags[0] && this.activity.stampText.length() > 1) {
                        Paint stampPaint = new Paint();
                        stampPaint.setAntiAlias(true);
                        stampPaint.setTypeface(this.activity.stampTypeface);
                        stampPaint.setTextSize(textSize);

                        int textHeight = this.activity.textHeight(stampPaint, this.activity.stampText);
                        int textWidth = (int) stampPaint.measureText(this.activity.stampText);

                        // The box spans from textHeight above the baseline to 8 pixels below it
                        // and ends padding pixels from the right edge, matching the right-aligned
                        // text drawn next.
                        drawingCanvas.drawRect(
                                resultWidth - padding - textWidth, textY - textHeight,
                                resultWidth - padding, textY + 8, bgPaint);

                        stampPaint.setColor(this.activity.formatter.colors[this.activity.stampColorIndex]);
                        stampPaint.setTextAlign(Paint.Align.RIGHT);
                        drawingCanvas.drawText(
                                this.activity.stampText, resultWidth - padding, textY, stampPaint);
                    }

                    SnapTime.photoFile = new File(SnapTime.photoDir, timestamp + "_ST.jpg");
                    FileOutputStream outputStream = new FileOutputStream(SnapTime.photoFile);
                    this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    if (tempOutputFile != null && tempOutputFile.exists()) {
                        this.activity.formatter.copyExifAttributes(
                                tempOutputFile.getAbsolutePath(),
                                SnapTime.photoFile.getAbsolutePath());
                    }
                }
            } catch (FileNotFoundException ex) {
                return "FN";
            } catch (IOException ex) {
                return "IO";
            } catch (OutOfMemoryError ex) {
                return "OM";
            } catch (NullPointerException ex) {
                return "NULL";
            } catch (Exception ex) {
                return "ERROR";
            }
        }

        // On success the temporary file is removed here and its path is passed to deleteMediaFile.
        if (tempOutputFile != null && tempOutputFile.exists()) {
            tempOutputFile.delete();
            this.activity.deleteMediaFile(tempOutputFile.getAbsolutePath());
        }

        return processResult;
    }

    protected void finishProcessing(String processResult)
    {
        // Any result other than the five failure codes counts as success, so a new code added to
        // saveImage must be listed here to be reported as a failure.
        if (!processResult.equals("OM") && !processResult.equals("IO") && !processResult.equals("NULL")
                && !processResult.equals("FN") && !processResult.equals("ERROR")) {
            // The scan broadcast points at the photoFile set by the save that just finished.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(SnapTime.photoFile));
            this.activity.sendBroadcast(scanIntent);
            this.activity.showCapturedThumbnail(this.scaledBitmap, true);
        } else {
            this.activity.showToast("Fail to process!");
        }

        // All four bitmaps are recycled after the thumbnail call, whatever the result.
        if (this.stampBitmap != null) {
            this.stampBitmap.recycle();
            this.stampBitmap = null;
        }
        if (this.resultBitmap != null) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
        if (this.scaledBitmap != null) {
            this.scaledBitmap.recycle();
            this.scaledBitmap = null;
        }
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }

        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
            this.activity.deleteMediaFile(this.tempFile.getAbsolutePath());
        }

        this.activity.timerCountText.clearAnimation();
        // The countdown label is reset to the configured timer length, or hidden when there is
        // none.
        if (this.activity.timerSeconds > 0) {
            this.activity.timerCountText.setText(String.valueOf(this.activity.timerSeconds));
            this.activity.timerCountText.setVisibility(View.VISIBLE);
        } else {
            this.activity.timerCountText.setVisibility(View.INVISIBLE);
        }

        // Clearing timerActive lets the effect button act again, and clearing focusInProgress
        // sends later focus results back to the center ring.
        this.activity.timerRunning = false;
        this.activity.timerActive = false;
        this.activity.focusInProgress = false;
        this.activity.touchRing.setVisibility(View.INVISIBLE);
        this.activity.focusRing.setVisibility(View.VISIBLE);

        try {
            // Preview is restarted for the next shot: autofocus is cancelled and the focus mode
            // reset, the move listener is rebound, and face detection resumes when enabled. A
            // failure releases the camera and clears activeCamera.
            this.activity.activeCamera.cancelAutoFocus();
            this.activity.setFocusMode(this.activity.activeCamera, true);
            this.activity.setFocusMoveListener(this.activity.activeCamera);
            this.activity.activeCamera.startPreview();
            this.activity.previewStarted = true;

            if (this.activity.faceDetectionOn) {
                this.activity.activeCamera.setFaceDetectionListener(this.activity.faceListener);
                this.activity.activeCamera.startFaceDetection();
            }
        } catch (Exception ex) {
            this.activity.activeCamera.release();
            this.activity.activeCamera = null;
        }
    }

    @Override
    protected String doInBackground(byte[]... args)
    {
        // The single array is wrapped as one varargs element, so saveImage finds the capture at
        // index 0.
        return this.saveImage(args[0]);
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread, which is where finishProcessing touches the views and the camera.
        this.finishProcessing(result);
    }
}
