/*
 * Shows one horizontal product carousel per section, each with a title, a view-all link and its
 * own FrequentlyBoughtAdapter2, and pages in more products when a carousel is scrolled to its end.
 * Binding caps a section at ten products, stores its rounded-up page count as the section's offset
 * and installs a scroll listener. Reaching the end advances the section's current page and calls
 * fetchProducts, which queries the widget element endpoint and appends the returned products to
 * that row. One adapter-wide loading flag allows only one such request at a time across all rows.
 * Product taps and view-all taps go to OnProductActionListener.
 */
package com.teltefen.sultancenter.adapter.discover;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.a.api.ApiService;
import com.teltefen.sultancenter.a.api.Logger;
import com.teltefen.sultancenter.a.api.RetrofitClient;
import com.teltefen.sultancenter.data_model.homewidget.HomeWidgetResponse;
import com.teltefen.sultancenter.data_model.store2.CategoryProducts;
import com.teltefen.sultancenter.data_model.store2.ProductSummary;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FrequentlyBoughtAdapter extends RecyclerView.Adapter {

    private final Context context;
    private AppPreferences session;
    private OnProductActionListener actionListener;
    private List<CategoryProducts> sections;
    private Typeface typeface;
    /**
     * Products per request. It divides the ten-product cap in bindFrequentlyBought and is sent as
     * widgetContentLimit.
     */
    private int pageSize;
    /**
     * Shared by every row: true means no page request is outstanding. It is cleared before a fetch
     * and set again in each response and failure path.
     */
    private boolean loading = true;

    public FrequentlyBoughtAdapter(int pageSize, Context context, List<CategoryProducts> sections, OnProductActionListener actionListener) {
        this.context = context;
        this.sections = sections;
        this.session = new AppPreferences(context);
        this.actionListener = actionListener;
        this.pageSize = pageSize;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrequentlyBoughtViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFrequentlyBought((FrequentlyBoughtViewHolder) holder, position);
    }

    /**
     * Appends products one at a time through the row's own product adapter; a null adapter makes
     * this a no-op.
     */
    private void populateProducts(CategoryProducts categoryProduct, FrequentlyBoughtViewHolder holder) {
        if (holder.productAdapter != null) {
            for (ProductSummary productSummary : categoryProduct.getProductList()) {
                holder.productAdapter.addProduct(productSummary);
            }
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public FrequentlyBoughtViewHolder createFrequentlyBoughtViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.frequently_bought, parent, false);
        return new FrequentlyBoughtViewHolder(view);
    }

    public void bindFrequentlyBought(FrequentlyBoughtViewHolder holder, int position) {
        final CategoryProducts categoryProducts = sections.get(position);
        // The total starts at ten and drops only when the section reports fewer. If getTotal
        // throws, ten stays.
        int total = 10;
        try {
            if (categoryProducts.getTotal() < 10) {
                total = categoryProducts.getTotal();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offset holds the page count, rounded up. With pageSize 4 and total 10, 10 % 4 = 2,
        // so the offset is 10 / 4 + 1 = 3; with total 8 it is 8 / 4 = 2.
        categoryProducts.setOffset(total % pageSize == 0 ? (total / pageSize) : ((total / pageSize) + 1));
        holder.titleView.setText(categoryProducts.getCategoryName());

        // The product list is set before the adapter is attached, so the carousel draws this
        // section's items and not those of the row the holder showed before.
        holder.productAdapter.setProducts(categoryProducts.getProductList());
        holder.recyclerView.setAdapter(holder.productAdapter);
        // Holders are recycled, and earlier listeners capture an older section. They are removed
        // before the listener for this section is added.
        holder.recyclerView.clearOnScrollListeners();
        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A direction of -1 checks scrolling toward the left for Arabic; 1 checks toward
                // the right for other languages.
                int direction = session.getLanguage().equals("ar") ? -1 : 1;
                if (!holder.recyclerView.canScrollHorizontally(direction)) {
                    // More is requested only while the current page differs from the offset page
                    // count and the list does not hold exactly ten products. This check runs on
                    // every scroll-state change at the end, so the loading flag is what stops
                    // repeat requests.
                    if (categoryProducts.getCurrentPage() != categoryProducts.getOffset() && categoryProducts.getProductList().size() != 10) {
                        if (loading) {
                            // The page advances before the request. The failure paths and a reply
                            // for a row that has since moved step it back.
                            categoryProducts.setCurrentPage(categoryProducts.getCurrentPage() + 1);
                            loading = false;
                            // The holder's position at request time is passed so the reply can
                            // tell whether this holder still shows the same row.
                            fetchProducts("W7", String.valueOf(categoryProducts.getCurrentPage()), String.valueOf(pageSize), categoryProducts.getCategoryId(), holder.getAdapterPosition(), holder);

                        }
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // View all reports only the section's category id.
        holder.viewAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onViewAllClicked(categoryProducts.getCategoryId());
            }
        });
    }

    /**
     * Created with the adapter, before any holder exists, and shared by every row's product
     * adapter. It reorders the arguments from name then id to id then name.
     */
    private FrequentlyBoughtAdapter2.ProductActionListener productListener = new FrequentlyBoughtAdapter2.ProductActionListener() {
        @Override
        public void onProductSelected(String name, String productId) {
            actionListener.onProductClicked(productId, name);
        }
    };

    public interface OnProductActionListener {
        void onViewAllClicked(String id);

        void onProductClicked(String productId, String name);
    }


    /**
     * Each holder builds its horizontal layout manager and product adapter once, and binding
     * reuses them for whatever section it receives.
     */
    public class FrequentlyBoughtViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView recyclerView;
        final TextView titleView;
        LinearLayout viewAllContainer;
        FrequentlyBoughtAdapter2 productAdapter;

        public FrequentlyBoughtViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.rvFrequentlyBought);
            viewAllContainer = view.findViewById(R.id.llFrequentlyBoughtViewAll);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            titleView = view.findViewById(R.id.tvFrequentlyBought);
            titleView.setTypeface(typeface);
            productAdapter = new FrequentlyBoughtAdapter2(context, productListener);
        }
    }

    /**
     * Builds the query from session values with fallbacks: store and customerId default to 1.
     * subStoreId and quote_id carry session values only outside the delivery flow and are empty
     * otherwise. pageNumber, widgetContentLimit and subwidgetid carry the page, the page size and
     * the section's category id.
     */
    private void fetchProducts(String widgetCode, String pageNumber, String widgetContentLimit, String widgetElementId, int position, FrequentlyBoughtViewHolder viewHolder) {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (session.getStoreId() != null && !TextUtils.isEmpty(session.getStoreId())) {
            map.put("store", session.getStoreId());
        } else {
            map.put("store", "1");
        }
        if (session.getUserId() != null && !TextUtils.isEmpty(session.getUserId())) {
            map.put("customerId", session.getUserId());

        } else {
            map.put("customerId", "1");
        }
        map.put("widgetCode", widgetCode);

        if (!session.isFromDelivery() && session.getSubstoreId() != null && !TextUtils.isEmpty(session.getSubstoreId())) {
            map.put("subStoreId", session.getSubstoreId());
        } else {
            map.put("subStoreId", "");
        }
        if (!session.isFromDelivery() && session.getQuoteId() != null && !TextUtils.isEmpty(session.getQuoteId())) {
            map.put("quote_id", session.getQuoteId());
        } else {
            map.put("quote_id", "");
        }
        map.put("pageNumber", pageNumber);
        map.put("widgetContentLimit", widgetContentLimit);
        map.put("subwidgetid", widgetElementId);

        Call<HomeWidgetResponse> call = RetrofitClient.getClient().create(ApiService.class).getWidgetElementList(map);
        // Logs the full request URL before the call is queued.
        Logger.log(call.request().url().toString());
        // On Android, Retrofit delivers these callbacks on the main thread, the same thread that
        // runs the scroll listener that changes the flag and the page.
        call.enqueue(new Callback<HomeWidgetResponse>() {
            @Override
            public void onResponse(Call<HomeWidgetResponse> call, Response<HomeWidgetResponse> response) {
                // Any successful HTTP reply frees the flag. Products are appended only when status
                // is 1, only from the first data entry, and only while the holder still shows that
                // row.
                if (response.isSuccessful()) {
                    loading = true;
                    HomeWidgetResponse bundleLoaderResponse = response.body();
                    assert bundleLoaderResponse != null;
                    if (bundleLoaderResponse.getStatus() == 1) {
                        // Only the first section in the reply is used, and its products are added
                        // after those the row already shows.
                        CategoryProducts categoryProducts1 = bundleLoaderResponse.getPromotableProducts().get(0);
                        if (viewHolder.getAdapterPosition() == position) {
                            FrequentlyBoughtAdapter.this.populateProducts(categoryProducts1, viewHolder);
                        } else {
                            // The row moved while the request ran, so the page advance is undone
                            // on the section at the old position. A failed lookup is printed and
                            // ignored.
                            try {
                                sections.get(position).setCurrentPage(sections.get(position).getCurrentPage() - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An unsuccessful HTTP status undoes the page advance, so the next scroll to
                    // the end asks for the same page again.
                    loading = true;
                    try {
                        sections.get(position).setCurrentPage(sections.get(position).getCurrentPage() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<HomeWidgetResponse> call, Throwable t) {
                // A network or conversion failure frees the flag and steps the page back in the
                // same way.
                loading = true;
                try {
                    sections.get(position).setCurrentPage(sections.get(position).getCurrentPage() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
