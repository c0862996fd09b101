/*
 * Supplies rows for an auto-complete text field from a list of SearchTerm suggestions, showing
 * each term and its results text in a semibold font. A private Filter narrows a full copy of the
 * suggestions taken at construction. It then clears the adapter and re-adds the matches, so each
 * new query searches the complete set rather than the last filtered one. Matching happens in
 * performFiltering and its output is applied in publishResults, which is the only place the
 * displayed list changes.
 */
package com.teltefen.sultancenter.adapter.autocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.search.SearchTerm;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter {

    private final Context context;
    private final Typeface typeface;
    private final List<SearchTerm> suggestions;
    private List<SearchTerm> allSuggestions;

    public AutoCompleteAdapter(Context context, int textViewResourceId, List suggestions) {
        super(context, textViewResourceId, suggestions);
        this.context = context;
        this.suggestions = suggestions;
        allSuggestions = suggestions;
        // The copy keeps the full set apart from the adapter's own contents, which clear() and
        // add() in publishResults rewrite; without it, filtering would read a list already cut
        // down by the previous query.
        allSuggestions = new ArrayList<>(suggestions);
        // Loaded once per adapter and shared by every row rather than read from assets on each
        // getView call.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Semibold.ttf");
    }

    public SearchTerm getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public int getCount() {
        // getCount and getItem read the suggestions list, so they reflect whatever publishResults
        // last placed in the adapter.
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_autocomplete, parent, false);
        TextView suggestionName = view.findViewById(R.id.txtVSuggetionName);
        TextView suggestionCount = view.findViewById(R.id.txtVSuggetionCount);
        // Name and count come from the same position, so the two text views of a row always
        // describe one SearchTerm.
        suggestionName.setText(suggestions.get(position).getSearchTerm());
        suggestionCount.setText(suggestions.get(position).getResults());
        suggestionName.setTypeface(typeface);
        suggestionCount.setTypeface(typeface);
        return view;
    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    private final Filter suggestionFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, the field receives the term text itself rather than the
            // object's toString form.
            return ((SearchTerm) resultValue).getSearchTerm();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint leaves the results with count 0 and null values, which
            // publishResults handles like a query with no match.
            if (constraint != null) {
                List<SearchTerm> filteredSuggestions = new ArrayList<>();
                String query = constraint.toString().toLowerCase();
                for (SearchTerm suggestion : allSuggestions) {
                    // The lower-cased constraint is matched against the lower-case form of the
                    // term, and the constraint as typed against the upper-case form. For "Milk",
                    // "mil", "MIL" and "Mil" all match.
                    if (suggestion.getSearchTerm().toLowerCase().contains(query)
                            || suggestion.getSearchTerm().toUpperCase().contains(constraint)) {
                        filteredSuggestions.add(suggestion);
                    }
                }

                filterResults.values = filteredSuggestions;
                filterResults.count = filteredSuggestions.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SearchTerm> searchTerms = (List<SearchTerm>) results.values;
            // Only a non-empty result replaces the rows. With count 0, from a null constraint or a
            // query such as "xyz" that matches nothing, the current rows stay and the view is only
            // told the data is invalid.
            if (results.count > 0) {
                clear();
                for (SearchTerm searchTerm : searchTerms) {
                    add(searchTerm);
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    };
}
