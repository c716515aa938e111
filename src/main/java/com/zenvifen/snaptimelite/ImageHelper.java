/*
 * Holds shared formatting data and helpers for photo stamping: date patterns, stamp colors, font
 * paths and ring colors. Its methods rotate a bitmap, format the current date or time, and copy
 * EXIF tags between JPEG files. Each format method builds a new SimpleDateFormat per call and
 * formats the moment of the call. PhotoSaveTask uses rotateBitmap, colors and copyExifAttributes
 * while saving, and the focus callbacks use greenColor and grayColor for the rings.
 */
package com.zenvifen.snaptimelite;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageHelper
{
    /**
     * SimpleDateFormat patterns that differ only in field order and separator.
     */
    final String[] datePatterns;
    /**
     * Stamp text colors as packed color ints. PhotoSaveTask picks one by the activity's
     * stampColorIndex, so that index must stay below this array's length.
     */
    final int[] colors;
    /**
     * Font file paths; unlike the other fields, this one is not final and can be reassigned.
     */
    String[] fontPaths;
    /**
     * Color filter for a focus ring when focus succeeds; grayColor is used when it fails.
     */
    final int greenColor;
    final int grayColor;

    public ImageHelper()
    {
        super();
        this.datePatterns = new String[] { "yyyy-MM-dd", "yyyy:MM:dd", "MM/dd/yyyy", "dd/MM/yyyy", "MM.dd.yyyy", "dd.MM.yyyy" };
        this.colors = new int[] { -1, -47872, -10496, -5317, -16711936, -16537100, -6543440, -1146130, -3285959, -12627531,
                                 -6381922, -13220529 };
        this.fontPaths = new String[] { "fonts/font2.otf", "fonts/font3.otf", "fonts/font5.otf", "fonts/font6.otf" };
        this.greenColor = -16711936;
        this.grayColor = -1118482;
    }

    /**
     * Rotates about the bitmap's center and recycles the input once a new bitmap is made, so
     * callers must replace their reference with the returned one, as PhotoSaveTask does. Zero
     * degrees or a null source returns the argument unchanged. Because the method is synchronized,
     * calls on one helper run one at a time.
     */
    public synchronized Bitmap rotateBitmap(Bitmap source, int degrees)
    {
        if (degrees == 0 || source == null) {
            return source;
        }

        Matrix rotationMatrix = new Matrix();
        rotationMatrix.setRotate((float) degrees, source.getWidth() / 2.0f, source.getHeight() / 2.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotationMatrix, true);

        // createBitmap can return the same object when nothing changes, and recycling it then
        // would destroy the result.
        if (source != rotatedBitmap) {
            source.recycle();
            source = rotatedBitmap;
        }

        return source;
    }

    public String formatDate(int formatIndex)
    {
        SimpleDateFormat dateFormat;
        Locale defaultLocale = Locale.getDefault();

        // Index 1 gives the Japanese pattern, 2 Korean, 3 the same pattern with Chinese day names,
        // and anything else the default-locale pattern.
        switch (formatIndex) {
            case 0:
                dateFormat = new SimpleDateFormat("EEE, MMM d", defaultLocale);
                break;
            case 1:
                dateFormat = new SimpleDateFormat("M月 d日(EE)", Locale.JAPANESE);
                break;
            case 2:
                dateFormat = new SimpleDateFormat("M월 d일(EE)", Locale.KOREAN);
                break;
            case 3:
                dateFormat = new SimpleDateFormat("M月 d日(EE)", Locale.CHINESE);
                break;
            default:
                dateFormat = new SimpleDateFormat("EEE, MMM d", defaultLocale);
                break;
        }

        return dateFormat.format(new Date());
    }

    /**
     * formatIndex 2 and 4 use kk, hours 1 to 24, so 3:05 PM prints as 15:05 and five past midnight
     * as 24:05. Other indexes use the 12-hour clock, and an amPmFlag above zero puts the marker
     * first, so "3:05 PM" becomes "PM 3:05" in an English locale. Indexes 3 and 4 add seconds, and
     * unknown indexes behave like 1.
     */
    public String formatTime(int formatIndex, int amPmFlag)
    {
        SimpleDateFormat timeFormat;
        Locale defaultLocale = Locale.getDefault();

        switch (formatIndex) {
            case 1:
                if (amPmFlag > 0) {
                    timeFormat = new SimpleDateFormat("aa h:mm", defaultLocale);
                } else {
                    timeFormat = new SimpleDateFormat("h:mm aa", defaultLocale);
                }
                break;
            case 2:
                timeFormat = new SimpleDateFormat("kk:mm", defaultLocale);
                break;
            case 3:
                if (amPmFlag > 0) {
                    timeFormat = new SimpleDateFormat("aa h:mm:ss", defaultLocale);
                } else {
                    timeFormat = new SimpleDateFormat("h:mm:ss aa", defaultLocale);
                }
                break;
            case 4:
                timeFormat = new SimpleDateFormat("kk:mm:ss", defaultLocale);
                break;
            default:
                if (amPmFlag > 0) {
                    timeFormat = new SimpleDateFormat("aa h:mm", defaultLocale);
                } else {
                    timeFormat = new SimpleDateFormat("h:mm aa", defaultLocale);
                }
                break;
        }

        return timeFormat.format(new Date());
    }

    /**
     * The caller supplies the pattern; SimpleDateFormat throws IllegalArgumentException for an
     * invalid one.
     */
    public String formatWithPattern(String pattern)
    {
        Locale defaultLocale = Locale.getDefault();
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, defaultLocale);
        return dateFormat.format(new Date());
    }

    /**
     * Copies the 25 listed tags from the source JPEG onto the destination and rewrites its EXIF.
     * Tags absent from the source keep whatever value the destination already had. Both files are
     * opened before anything is copied, and saveAttributes runs once after the loop.
     */
    public void copyExifAttributes(String sourceFilePath, String destFilePath) throws IOException
    {
        ExifInterface sourceExif;
        ExifInterface destExif;
        String[] attributesToCopy;

        sourceExif = new ExifInterface(sourceFilePath);

        attributesToCopy = new String[] { "FNumber",        "DateTime",        "DateTimeDigitized",        "ExposureTime",        "Flash",
                                        "FocalLength",        "GPSAltitude",        "GPSAltitudeRef",        "GPSDateStamp",
                                        "GPSLatitude",        "GPSLatitudeRef",        "GPSLongitude",        "GPSLongitudeRef",
                                        "GPSProcessingMethod",        "GPSTimeStamp",        "ImageLength",        "ImageWidth",
                                        "ISOSpeedRatings",        "Make",        "Model",        "Orientation",        "SubSecTime",
                                        "SubSecTimeDigitized",        "SubSecTimeOriginal",        "WhiteBalance" };

        destExif = new ExifInterface(destFilePath);

        if (sourceExif != null && destExif != null) {
            for (int i = 0; i < attributesToCopy.length; ++i) {
                String currentAttr = attributesToCopy[i];
                String attrValue = sourceExif.getAttribute(currentAttr);
                if (attrValue != null) {
                    // Make and Model are written only when the source has them, and their values
                    // are replaced with fixed strings rather than copied.
                    if (currentAttr.equals("Make")) {
                        destExif.setAttribute(currentAttr, "EXAMPLECAM");
                    } else if (currentAttr.equals("Model")) {
                        destExif.setAttribute(currentAttr, "SnapTime");
                    } else {
                        destExif.setAttribute(currentAttr, attrValue);
                    }
                }
            }

            destExif.saveAttributes();
        }
    }
}
