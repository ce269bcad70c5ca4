/*
 * Shows a title-less prompt from the share_dialog layout with two clickable rows that forward
 * clicks to listeners supplied by the caller. The constructor turns a null title or text into an
 * empty string and stores the force flag and listeners. onCreate inflates the layout, hides the
 * close icon and blocks cancelling in force mode, and fills in any non-empty text. Each row click
 * runs its listener and then dismisses the dialog.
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

public class ShareDialog extends Dialog {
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
  private String title = "";
  private String updateText = "";

  public ShareDialog(
      final Activity a,
      String title,
      String updateText,
      boolean isForce,
      View.OnClickListener gplayListener,
      View.OnClickListener directListener) {
    super(a);
    this.c = a;
    this.isForce = isForce;

    // A null argument keeps the empty default, so the isEmpty checks in onCreate treat null and
    // empty alike and keep the layout text.
    if (title != null) this.title = title;
    if (updateText != null) this.updateText = updateText;
    this.gplayListener = gplayListener;
    this.directListener = directListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.share_dialog);
    imgClose = findViewById(R.id.imgClose);
    if (isForce) {
      setCancelable(false);
      imgClose.setVisibility(View.GONE);
    }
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
            // The listener runs before dismiss, so it still sees the dialog showing; if it throws,
            // the dialog stays open.
            gplayListener.onClick(view);
            dismiss();
          }
        });

    dirctLink = findViewById(R.id.direct);
    dirctLink.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            directListener.onClick(view);
            dismiss();
          }
        });

    if (title != null && !title.isEmpty()) txtTitle.setText(title);
    if (updateText != null && !updateText.isEmpty()) txtUpdateText.setText(updateText);
  }
}
