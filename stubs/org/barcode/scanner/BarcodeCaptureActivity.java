/*
 * Stand-in for the camera barcode scanner activity (built on Play services vision, which is not
 * served). With no camera to read from, the user types the code the camera would read; it is
 * returned as the scanner returns it: result CommonStatusCodes.SUCCESS with a Barcode under the
 * "Barcode" extra. Back returns CommonStatusCodes.CANCELED with no data.
 */
package org.barcode.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends Activity {

    public static final String BarcodeObject = "Barcode";

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView prompt = new TextView(this);
        prompt.setText("Type the barcode");
        prompt.setTextSize(18);
        root.addView(prompt);

        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                returnCode();
                return true;
            }
            return false;
        });
        root.addView(codeInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(v -> returnCode());
        root.addView(scan);

        setContentView(root);
    }

    /** Returns the typed code as a read barcode; an empty field reads nothing yet. */
    private void returnCode() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeInput.setError("Type the barcode");
            return;
        }
        Intent data = new Intent();
        data.putExtra(BarcodeObject, new Barcode(code));
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(CommonStatusCodes.CANCELED);
        super.onBackPressed();
    }
}
