/*
 * Shows a modal code-entry dialog whose label, hint and validation depend on the
 * PinInputProperties input type, and reports the result to the host activity through
 * InputDialogCallbacks. The host is stored as the callback in onAttach. The SKU and properties are
 * read in onCreate, from saved state or from the arguments. onCreateDialog then builds the view
 * and wires the buttons. Submit validates the text and forwards it with the SKU before dismissing,
 * while close reports a cancel, dismisses and finishes the host activity; both values are written
 * back in onSaveInstanceState so a re-created dialog keeps them.
 */
package com.drabeza.carrierbilling.presentation.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.carrierbilling.R;
import com.drabeza.carrierbilling.business.model.PinInputProperties;

public class InputDialog extends DialogFragment {

    /**
     * Set only when the host activity implements the interface; the submit, close and cancel paths
     * all call it directly, so the host is expected to implement it.
     */
    private InputDialogCallbacks mInputDialogCallbacks;
    private String mSku;
    private PinInputProperties mPinInputProperties;

    /**
     * Fragment tag under which the dialog is shown, so a host can look up an already shown
     * instance before showing another.
     */
    public static final String PIN_INPUT_DIALOG_TAG = "InputDialog";

    public interface InputDialogCallbacks {
        /**
         * Receives the validated text and the SKU from the arguments, which is null when no SKU
         * was passed.
         */
        void onInput(String text, String sku);

        void onCancel();
    }

    /**
     * Empty public constructor lets the framework re-create the fragment; arguments are supplied
     * through newInstance instead.
     */
    public InputDialog() {

    }

    public static InputDialog newInstance() {
        return newInstance(null);
    }

    /**
     * Extras may carry EXTRA_SKU and EXTRA_PIN_INPUT_PROPERTIES; with null extras both fields stay
     * null, so the layout's default texts show and submitted input goes through unchecked.
     */
    public static InputDialog newInstance(Bundle extras) {
        InputDialog inputDialog = new InputDialog();
        inputDialog.setArguments(extras);
        return inputDialog;
    }

    /**
     * Both overloads store the host as callback because older platform versions call only the
     * Activity variant.
     */
    @Override
    public void onAttach(Context pContext) {
        super.onAttach(pContext);

        if (pContext instanceof InputDialogCallbacks) {
            mInputDialogCallbacks = (InputDialogCallbacks) pContext;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);

        if (pActivity instanceof InputDialogCallbacks) {
            mInputDialogCallbacks = (InputDialogCallbacks) pActivity;
        }
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Saved state is preferred over arguments so values written in onSaveInstanceState survive
        // re-creation.
        if (pSavedInstanceState != null) {
            mSku = pSavedInstanceState.getString("EXTRA_SKU");
            mPinInputProperties = (PinInputProperties) pSavedInstanceState.getSerializable("EXTRA_PIN_INPUT_PROPERTIES");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                mSku = arguments.getString("EXTRA_SKU");
                mPinInputProperties = (PinInputProperties) arguments.getSerializable("EXTRA_PIN_INPUT_PROPERTIES");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_SKU", mSku);
        outState.putSerializable("EXTRA_PIN_INPUT_PROPERTIES", mPinInputProperties);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mInputDialogCallbacks.onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout for the dialog
        View dialogView = inflater.inflate(R.layout.dialog_input, null);

        final TextView label = (TextView) dialogView.findViewById(R.id.mcb_input_dialog_label);
        final EditText textPinCode = (EditText) dialogView.findViewById(R.id.mcb_input_dialog_text);
        Button buttonSubmit = (Button) dialogView.findViewById(R.id.mcb_input_dialog_button_submit);
        ImageView buttonClose = (ImageView) dialogView.findViewById(R.id.mcb_input_dialog_button_close);

        // With no properties the layout's own label and hint stay in place.
        if (mPinInputProperties != null) {
            if (mPinInputProperties.getInputType().equals(PinInputProperties.InputType.GIFT_CARD)) {
                label.setText(getString(R.string.mcb_input_dialog_gift_card_label));
                textPinCode.setHint(getString(R.string.mcb_input_dialog_gift_card_hint));
            } else if (mPinInputProperties.getInputType().equals(PinInputProperties.InputType.PIN)) {
                label.setText(getString(R.string.mcb_input_dialog_pincode_label));
                textPinCode.setHint(getString(R.string.mcb_input_dialog_pincode_hint));
            }
        }

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textPinCode.getEditableText().toString();

                // Missing properties, or an input type other than GIFT_CARD and PIN, let the text
                // through without any check.
                if (mPinInputProperties != null) {
                    if (mPinInputProperties.getInputType().equals(PinInputProperties.InputType.GIFT_CARD)) {
                        // Nine raw characters get the dashes added; then the dashed form is required
                        if (text.length() == 9) {
                            text = formatGiftCardCode(text);
                        }
                        // Example: "ABC123XYZ" becomes "ABC-123-XYZ" and passes; "ABC12" gets no
                        // dashes and fails, so the error shows on the field and the dialog stays
                        // open.
                        if (!text.matches("([a-zA-Z0-9]{3})-([a-zA-Z0-9]{3})-([a-zA-Z0-9]{3})")) {
                            textPinCode.setError(getString(R.string.mcb_input_dialog_gift_card_error));
                            return;
                        }
                    } else if (mPinInputProperties.getInputType().equals(PinInputProperties.InputType.PIN)) {
                        // A PIN only has to be non-empty; no length or digit check is made here.
                        if (TextUtils.isEmpty(text)) {
                            textPinCode.setError(getString(R.string.mcb_input_dialog_pincode_error));
                            return;
                        }
                    }
                }
                // The callback runs before dismiss and gets the text as reformatted above.
                mInputDialogCallbacks.onInput(text, mSku);
                dismiss();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputDialogCallbacks.onCancel();
                dismiss();
                // Close also finishes the host, while a successful submit only dismisses the
                // dialog.
                getActivity().finish();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancel is switched off on the builder and for outside touches; the transparent window
        // background lets the layout's own shape show.
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Inserts dashes after the third and sixth original characters; the second index is 7 because
     * the first insert shifts the string by one, e.g. "ABC123XYZ" to "ABC-123XYZ" to
     * "ABC-123-XYZ".
     */
    private String formatGiftCardCode(String cardCode) {
        StringBuilder giftCardBuilder = new StringBuilder(cardCode);
        giftCardBuilder.insert(3, "-");
        giftCardBuilder.insert(7, "-");
        return giftCardBuilder.toString();
    }

}
