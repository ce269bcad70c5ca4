/*
 * Shows a title-less update prompt from the download_dialog layout with two clickable rows whose
 * clicks go straight to listeners supplied by the caller. The constructor only stores the title,
 * text, force flag and listeners, and onCreate later inflates the layout and applies them. In
 * force mode the back key and outside touches cannot cancel the dialog, and the close icon is
 * hidden. Clicking a row does not dismiss the dialog here, so the listener decides what happens
 * next.
 */
package com.cynovia.app.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovia.app.R;

public class DownloadDialog extends Dialog {
  public Activity c;
  public Dialog d;
  LinearLayout gplayLink;
  LinearLayout dirctLink;
  ImageView imgClose;
  TextView txtTitle;
  TextView txtUpdateText;
  View.OnClickListener gplayListener;
  View.OnClickListener directListener;
  private boolean isForce;
  private String title;
  private String updateText;

  public DownloadDialog(
      final Activity a,
      String title,
      String updateText,
      boolean isForce,
      View.OnClickListener gplayListener,
      View.OnClickListener directListener) {
    super(a);
    this.c = a;
    this.isForce = isForce;
    this.title = title;
    this.updateText = updateText;
    this.gplayListener = gplayListener;
    this.directListener = directListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView; Android rejects the feature
    // request once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.download_dialog);
    imgClose = findViewById(R.id.imgClose);
    if (isForce) {
      setCancelable(false);
      imgClose.setVisibility(View.GONE);
    }
    // The listener is attached even in force mode, but a view set to GONE receives no clicks.
    imgClose.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dismiss();
          }
        });

    txtTitle = findViewById(R.id.txtTitle);
    txtUpdateText = findViewById(R.id.txtContent);

    gplayLink = findViewById(R.id.gplay);
    gplayLink.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The stored listener is only used at click time, so a null gplayListener fails with a
            // NullPointerException when the row is tapped, not when the dialog is built.
            gplayListener.onClick(view);
          }
        });

    dirctLink = findViewById(R.id.direct);
    dirctLink.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            directListener.onClick(view);
          }
        });

    // A null or empty title or text leaves the layout's own default text in place.
    if (title != null && !title.isEmpty()) txtTitle.setText(title);
    if (updateText != null && !updateText.isEmpty()) txtUpdateText.setText(updateText);
  }
}
