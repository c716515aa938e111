/*
 * Dialog that shows the help page. On creation it loads the help layout, reads the raw HTML
 * resource into a string and hands it to a WebView whose links go through MailLinkWebViewClient;
 * tapping the close text dismisses it.
 */
package com.zenvifen.snaptimelite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Dialog showing the help page.
public class HelpDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    TextView closeText;

    public HelpDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads a raw resource line by line and joins the lines with no separator, so line breaks are
     * dropped; returns null if reading fails.
     */
    private String readRawResource(int res) {

        InputStream inputStream = context.getResources().openRawResource(res);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        // The reader is closed when the block exits, whether reading succeeded or not.
        try (buffreader) {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    @Override
    public void onClick(View v) {
        // Dismisses only for the close text and only while the dialog is shown.
        if ((v == closeText) && isShowing()) {
            HelpDialog.this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.setContentView(R.layout.help);
        closeText = (TextView) findViewById(R.id.closeTxt);
        closeText.setOnClickListener(this);

        WebView engine = (WebView) findViewById(R.id.helpView);
        engine.setWebViewClient(new MailLinkWebViewClient(this));
        engine.loadData(this.readRawResource(R.raw.help), "text/html; charset=utf-8", "utf-8");
    }
}
