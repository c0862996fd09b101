/*
 * A spinner whose face shows one summary line and which opens a multi-choice dialog of store names
 * when tapped. The items list and the checked array are parallel: checked[i] holds whether
 * items.get(i) is selected. setItems must run before tapping, setSelection or getSelectedItems,
 * because it creates that array. Each tick in the dialog updates checked and replaces the single
 * adapter entry with a comma-joined list of names, or the placeholder title when nothing is
 * ticked. getSelectedItems reads the choices back in list order.
 */
package com.teltefen.sultancenter.loyalty.transaction_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.loyalty_model.loyalty_transaction_model.LoyaltyStoreDetailModel;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class MultiSelectionStoreSpinner extends AppCompatSpinner implements
        DialogInterface.OnMultiChoiceClickListener {

    /**
     * Holds exactly one entry at a time, the summary or placeholder text, and serves as the
     * spinner's visible face.
     */
    private final ArrayAdapter adapter;
    private ArrayList<LoyaltyStoreDetailModel> items = null;
    private String title;
    private boolean[] checked = null;

    public MultiSelectionStoreSpinner(Context context) {
        super(context);
        adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item);
        // Uses super.setAdapter because this class's own setAdapter override throws.
        super.setAdapter(adapter);
    }

    public MultiSelectionStoreSpinner(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
        adapter = new ArrayAdapter<>(arg0, R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    /**
     * The dialog calls this for every toggle, and 'which' is the row index, which matches the
     * items index because performClick lists names in items order. Example: with stores A, B and
     * C, ticking B and then C shows "B, C"; unticking both shows the title again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (checked != null && which < checked.length) {
            checked[which] = isChecked;
            if ((selectionSummary() != null) && (!selectionSummary().equals(""))) {
                adapter.clear();
                adapter.add(selectionSummary());
            } else {
                adapter.clear();
                adapter.add(title);

            }
        } else {
            // This is also reached when checked is null, that is, before setItems has run.
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        // The dialog opens with the current checked array, so earlier ticks appear pre-selected.
        // It returns true once shown, or shows a toast and returns false when items is null or
        // empty.
        if ((items != null) && (items.size() > 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            String[] itemsHolder = new String[items.size()];

            for (int i = 0; i < items.size(); i++) {

                itemsHolder[i] = items.get(i).getStoreName();
            }

            builder.setTitle(title);
            builder.setMultiChoiceItems(itemsHolder, checked, this);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int arg1) {
                    onOkClicked(dialog, arg1);
                }

            });
            AlertDialog dialog = builder.show();
            AppPreferences appPreferences = new AppPreferences(getContext());
            String language = appPreferences.getLanguage();
            // "en" forces left-to-right and "ar" right-to-left on the dialog's decor view; other
            // languages keep the default direction.
            if (language != null && !TextUtils.isEmpty(language)) {
                // Match the dialog's layout direction to the app language
                if (language.equals("en")) {
                    Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else if (language.equals("ar")) {
                    Objects.requireNonNull(dialog.getWindow()).getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
            return true;
        } else {
            Toast.makeText(getContext(),getResources().getString(R.string.something_went_wrong_please_try_again),Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static void onOkClicked(DialogInterface dialogInterface, int i) {

    }

    /**
     * Blocked so that no outside adapter can replace the internal one-entry summary adapter.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * items must be non-null; allText serves as the dialog title and as the placeholder shown when
     * nothing is selected. Calling this again discards all previous ticks.
     */
    public void setItems(ArrayList<LoyaltyStoreDetailModel> items, String allText) {
        this.items = items;
        this.title = allText;
        checked = new boolean[items.size()];
        adapter.clear();
        adapter.add(title);
        Arrays.fill(checked,false);

    }

    /**
     * Does nothing before setItems. The placeholder here comes from a string resource, not from
     * the title passed to setItems.
     */
    public void clearSelection() {
        if (checked != null) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = false;
            }
            adapter.clear();
            adapter.add(getResources().getString(R.string.select_multiple_stores));
        }
    }

    /**
     * Matches by store code, so the passed objects need not be the same instances. Example: items
     * with codes 1, 2 and 3 and a selection holding code 3 ticks only index 2; codes not in items
     * are ignored.
     */
    public void setSelection(ArrayList<LoyaltyStoreDetailModel> selection) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;

        }
        for (LoyaltyStoreDetailModel sel : selection) {
            for (int j = 0; j < items.size(); ++j) {
                if (items.get(j).getStoreCode().equals(sel.getStoreCode())) {
                    checked[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(selectionSummary());
    }

     /**
      * The flag becomes true after the first appended name, so every later name is preceded by ",
      * ". Ticked A and C give "A, C"; nothing ticked gives "".
      */
     private String selectionSummary() {
        StringBuilder sb = new StringBuilder();
        boolean someUnselected = false;
        for (int i = 0; i < items.size(); i++) {
            if (checked[i] == true) {
                if (someUnselected)
                    sb.append(", ");
                someUnselected = true;
                sb.append(items.get(i).getStoreName());
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new list in items order, not in the order the boxes were ticked.
     */
    public ArrayList<LoyaltyStoreDetailModel> getSelectedItems() {
        ArrayList<LoyaltyStoreDetailModel> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i] == true) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }
}
