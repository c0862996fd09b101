/*
 * Lists a product's specifications from whatever list ProductDetailFragment.specifications holds
 * when the view is created. It also copies three string arguments into public static fields, so
 * every instance shares them, and later fragments overwrite them. The toolbar is set up through
 * MainActivity's static views.
 */
package com.teltefen.sultancenter.fragment.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.adapter.productspecs.ProductSpecificationAdapter;
import com.teltefen.sultancenter.base_class.BaseFragment;
import com.teltefen.sultancenter.data_model.product.Specification;
import com.teltefen.sultancenter.utilities.custom_lib_model.CustomePullListview;

import java.util.ArrayList;
import java.util.Objects;

public class ProductSpecificationsFragment extends BaseFragment {
    /**
     * Static and public: the last created instance wins, and other classes can read or change
     * these values.
     */
    public static String shortDescription, productName, productPrice;
    private static ArrayList<Specification> specifications;
    private CustomePullListview listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup outerParent, Bundle savedInstanceState) {
        View view = null;
        // Any exception in the body is printed and swallowed. If inflation fails the method
        // returns null; if a later step fails it returns the view without an adapter.
        try {
            view = inflater.inflate(R.layout.fragment_product_specifications, outerParent, false);
            MainActivity.backIcon.setVisibility(View.VISIBLE);
            MainActivity.menuButton.setVisibility(View.INVISIBLE);
            MainActivity.headerLayout.setVisibility(View.VISIBLE);
            MainActivity.updateToolbar();

            readArguments();

            loadSpecifications();

            bindViews(view);

            // Relies on the order above: specifications is loaded and listView bound before the
            // adapter is attached.
            ProductSpecificationAdapter adapter = new ProductSpecificationAdapter(Objects.requireNonNull(getActivity()), specifications);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Each key is read in its own try block, so a failure on one still lets the others be read. A
     * missing key leaves the field null.
     */
    private void readArguments() {
        try {
            if (this.getArguments() != null) {
                shortDescription = this.getArguments().getString("short_description");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (this.getArguments() != null) {
                productName = this.getArguments().getString("product_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.getArguments() != null) {
                productPrice = this.getArguments().getString("product_final_price");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSpecifications() {
        // Copies the reference, not the items. Changes to that list are visible here, but
        // assigning a new list there is seen only at the next onCreateView.
        specifications = ProductDetailFragment.specifications;
    }

    private void bindViews(View view) {
        listView = view.findViewById(R.id.listV_additional_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.updateToolbar();
    }
}
