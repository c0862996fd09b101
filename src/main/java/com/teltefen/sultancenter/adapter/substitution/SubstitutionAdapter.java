/*
 * Binds a list of ProductDetail items into substitution rows in a RecyclerView. Each row shows an
 * image, name, measurement, an offer badge when a label is set, a price with an optional
 * struck-through regular price, a quantity stepper and a checkbox that marks the product as a
 * substitute. createProductViewHolder captures the Context, currency string and preferences that
 * binding and the static formatPrice later read, so it must run before any bind. bindViewHolder
 * takes price and stock either from the chosen option at index getOptionCount or from the product
 * itself, depending on the product type ("simple" with options, "configurable", or plain). Clicks
 * are reported to the SubstitutionListener, and onOptionSelected stores a chosen option back on
 * the item and redraws the list.
 */
package com.teltefen.sultancenter.adapter.substitution;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltefen.sultancenter.R;
import com.teltefen.sultancenter.data_model.product.ConfigAttribute;
import com.teltefen.sultancenter.data_model.product.CustomOption;
import com.teltefen.sultancenter.data_model.product.ProductDetail;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialog;
import com.teltefen.sultancenter.utilities.custom_lib_model.ConfigurableOptionDialogAlt;
import com.teltefen.sultancenter.utilities.session.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Holders are always built by createProductViewHolder, so the raw Adapter type is safely narrowed
 * to ProductViewHolder when binding.
 */
public class SubstitutionAdapter extends RecyclerView.Adapter {

	/**
	 * Set from the parent view each time a holder is created; bind code and every click listener
	 * use it for resources, Glide and toasts.
	 */
	private Context context;
	private List<ProductDetail> items;
	private SubstitutionListener listener;
	/**
	 * Scratch integer shared by bind and the click listeners. It holds the whole-number part of
	 * the stock quantity last parsed, from the product or its chosen option, not a money amount,
	 * and each use overwrites it.
	 */
	private int price;
	/**
	 * Static so that the static formatPrice can read it. Each holder creation overwrites it for
	 * every adapter instance, and it is null until the first holder exists.
	 */
	private static String currencySymbol;
	/**
	 * Read only for the UI language, to pick the Arabic offer badge drawable.
	 */
	private AppPreferences updater;

	private Typeface typeface;

	/**
	 * Only the listener is known here; context, currency string and preferences arrive with the
	 * first created holder.
	 */
	public SubstitutionAdapter(SubstitutionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list reference and redraws every row. It must be called before the list is
	 * shown, because getItemCount reads items.size().
	 */
	public void setItems(List<ProductDetail> products) {
		this.items = products;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createProductViewHolder(parent,viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ProductViewHolder)holder,position);
	}

	public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
		// Capturing these here, rather than in the constructor, is what gives context,
		// currencySymbol and updater their values. bindViewHolder depends on this having run
		// first, which RecyclerView ensures by creating a holder before binding it.
		context = parent.getContext();
		currencySymbol = context.getString(R.string.kwd);
		updater = new AppPreferences(context);
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdp_substitution,
				parent, false);
		return new ProductViewHolder(view);
	}

	public void bindViewHolder(final ProductViewHolder holder, final int position) {
		// Holders are recycled, so visibility and text left over from a previous row are cleared
		// before the current item is applied.
		holder.offerLayout.setVisibility(View.INVISIBLE);
		holder.configurableLayout.setVisibility(View.INVISIBLE);
		holder.configurableView.setText("");
		holder.priceView.setText("");
		holder.specialPriceView.setVisibility(View.GONE);

		// Any exception in this block, such as a malformed price string or an option index beyond
		// its list, is printed and leaves the row partly filled. The click listeners below are
		// still attached.
		try {
			// The checkbox starts checked when the item is available, and its text color and tint
			// switch between the two colors to match.
			if (items.get(position).getAvailable()) {
				holder.substitutionCheck.setChecked(true);
				holder.substitutionCheck.setTextColor(context.getResources().getColor(R.color.add_to_cart_btn_color));
				holder.substitutionCheck.setButtonTintList(context.getResources().getColorStateList(R.color.add_to_cart_btn_color));
			} else {
				holder.substitutionCheck.setChecked(false);
				holder.substitutionCheck.setTextColor(context.getResources().getColor(R.color.blue_color));
				holder.substitutionCheck.setButtonTintList(context.getResources().getColorStateList(R.color.blue_color));
			}

			// The same drawable serves as the placeholder while loading and as the fallback when
			// the URL fails.
			Glide.with(context)
					.load(items.get(position).getImageUrl())
					.apply(new RequestOptions()
							.placeholder(R.drawable.default_teltefen1))
					.error(R.drawable.default_teltefen1)
					.into(holder.itemImage);


			// parsePrice truncates the raw stock string, so "7.9" gives 7. The option branches
			// below replace this value with the chosen option's stock.
			price = parsePrice(items.get(position).getStockQuantity());

			// getOptionCount is used directly as the list index. Elsewhere in this class 0 means
			// no option was chosen, so only a selected item shows a label, and an item reset to 0
			// shows the label of element 0.
			if (items.get(position).getConfigAttributes() != null) {
				if (items.get(position).getConfigAttributes().size() > 0) {
					holder.configurableLayout.setVisibility(View.VISIBLE);

					if (items.get(position).getSelected()) {
						int index = items.get(position).getOptionCount();
						ConfigAttribute attribute = items.get(position).getConfigAttributes().get(index);
						holder.configurableView.setText(attribute.getDataLabel());
					}
				}
			}

			// A product may carry custom options as well. If both lists are filled, the custom
			// option label is written last and wins.
			if (items.get(position).getCustomOptions() != null) {
				if (items.get(position).getCustomOptions().size() > 0) {
					holder.configurableLayout.setVisibility(View.VISIBLE);

					if (items.get(position).getSelected()) {
						int index = items.get(position).getOptionCount();
						CustomOption customOption = items.get(position).getCustomOptions().get(index);
						holder.configurableView.setText(customOption.getLabel());
					}
				}
			}
			holder.nameView.setText(items.get(position).getName());

			holder.measurementView.setText(items.get(position).getMeasurement());

			// The offer badge appears only for a non-empty label. For Arabic the badge background
			// switches to its Arabic drawable.
			if (!items.get(position).getOfferLabel().equals("")
					&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
				holder.offerLayout.setVisibility(View.VISIBLE);
				holder.offerView.setText(items.get(position).getOfferLabel());

				if (updater.getLanguage().equalsIgnoreCase("ar")) {
					holder.offerView.setBackgroundResource(R.drawable.offer_arabic);
				}
			} else
				holder.offerLayout.setVisibility(View.GONE);

			// For a selected simple product with options, or a selected configurable product, the
			// chosen option at index optionCount supplies stock and prices when optionCount > 0;
			// otherwise the product's own values are used.
			if (items.get(position).getSelected()) {
				int optionCount = items.get(position).getOptionCount();

				if (items.get(position).getHasOptions() == 1 && items.get(position).getType().equals("simple")) {

					if (optionCount > 0) {
						CustomOption newCustomOption = items.get(position).getCustomOptions().get(optionCount);

						price = parsePrice(trimDecimals(newCustomOption.getStockQuantity()));

						// A special price is shown only when both it and the offer label are
						// non-empty. The regular price is then reformatted to three decimals and
						// struck through, so price "2.5" becomes the currency string followed by "
						// 2.500".
						if (newCustomOption.getSpecialPrice() != null && !TextUtils.isEmpty(newCustomOption.getSpecialPrice())
								&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
							holder.specialPriceView.setVisibility(View.VISIBLE);
							holder.specialPriceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), newCustomOption.getSpecialPrice()));
							showStrikethroughPrice(formatPrice(Double.parseDouble(newCustomOption.getPrice())), holder.priceView);
						} else {
							holder.specialPriceView.setVisibility(View.GONE);
							// Without a special price, the raw price string appears as given,
							// without reformatting, after the currency string.
							holder.priceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), newCustomOption.getPrice()));
						}
					} else {
						if (items.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(items.get(position).getSpecialPrice())
								&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
							holder.specialPriceView.setVisibility(View.VISIBLE);
							holder.specialPriceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getSpecialPrice()));
							showStrikethroughPrice(formatPrice(Double.parseDouble(items.get(position).getPrice())), holder.priceView);
						} else {
							holder.specialPriceView.setVisibility(View.GONE);
							holder.priceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getPrice()));
						}
					}
				} else if (items.get(position).getType().equals("configurable")) {

					if (optionCount > 0) {
						ConfigAttribute newAttribute = items.get(position).getConfigAttributes().get(optionCount);

						price = parsePrice(trimDecimals(newAttribute.getStockQuantity()));

						if (newAttribute.getSpecialPrice() != null && !TextUtils.isEmpty(newAttribute.getSpecialPrice())
								&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
							holder.specialPriceView.setVisibility(View.VISIBLE);
							holder.specialPriceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), newAttribute.getSpecialPrice()));
							showStrikethroughPrice(formatPrice(Double.parseDouble(newAttribute.getPrice())), holder.priceView);
						} else {
							holder.specialPriceView.setVisibility(View.GONE);
							holder.priceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), newAttribute.getPrice()));
						}
					} else {
						if (items.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(items.get(position).getSpecialPrice())
								&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
							holder.specialPriceView.setVisibility(View.VISIBLE);
							holder.specialPriceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getSpecialPrice()));
							showStrikethroughPrice(formatPrice(Double.parseDouble(items.get(position).getPrice())), holder.priceView);
						} else {
							holder.specialPriceView.setVisibility(View.GONE);
							holder.priceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getPrice()));
						}
					}
				}

				// resetQuantity always writes 1, so every bind restarts the stepper at one
				// whatever the stock.
				resetQuantity(holder.stockView);
			} else {
				resetQuantity(holder.stockView);

				if (items.get(position).getSpecialPrice() != null && !TextUtils.isEmpty(items.get(position).getSpecialPrice())
						&& !TextUtils.isEmpty(items.get(position).getOfferLabel())) {
					holder.specialPriceView.setVisibility(View.VISIBLE);
					holder.specialPriceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getSpecialPrice()));
					showStrikethroughPrice(formatPrice(Double.parseDouble(items.get(position).getPrice())), holder.priceView);
				} else {
					holder.specialPriceView.setVisibility(View.GONE);
					holder.priceView.setText(String.format("%s %s", context.getResources().getString(R.string.kwd), items.get(position).getPrice()));
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Listeners are recreated on each bind and, when clicked, read items at the position
		// captured at bind time.
		holder.configurableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only simple products with options and configurable products open a picker. Each
				// dialog gets the current optionCount and a reference to this adapter.
				if (items.get(position).getType().equals("simple") && items.get(position).getHasOptions() == 1) {
					new ConfigurableOptionDialogAlt(SubstitutionAdapter.this).showAttributeDialog(context,
							items.get(position).getCustomOptions(), position, items.get(position).getOptionCount());
				} else if (items.get(position).getType().equals("configurable")) {
					new ConfigurableOptionDialog(SubstitutionAdapter.this).showAttributeDialog(context,
							items.get(position).getConfigAttributes(), position, items.get(position).getOptionCount());
				}
			}
		});

		holder.plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Incrementing needs a chosen option for option products. With optionCount 0 the
				// user is asked to pick one; otherwise the chosen option's stock and the displayed
				// count go to increaseQuantity.
				if (items.get(position).getSelected()) {
					int optionCount = items.get(position).getOptionCount();

					if (items.get(position).getHasOptions() == 1 && items.get(position).getType().equals("simple")) {
						if (optionCount != 0) {
							CustomOption newCustomOption = items.get(position).getCustomOptions().get(optionCount);

							price = parsePrice(trimDecimals(newCustomOption.getStockQuantity()));

							// The count is read back from the displayed text, which resetQuantity
							// set to "1" on bind and the stepper keeps numeric.
							int count = Integer.parseInt(holder.stockView.getText().toString());

							increaseQuantity(price, count, holder.stockView);
						} else
							Toast.makeText(context, context.getString(R.string.please_choose_an_option),
									Toast.LENGTH_SHORT).show();
					} else if (items.get(position).getType().equals("configurable")) {
						if (optionCount != 0) {
							ConfigAttribute newAttribute = items.get(position).getConfigAttributes().get(optionCount);

							price = parsePrice(trimDecimals(newAttribute.getStockQuantity()));

							int count = Integer.parseInt(holder.stockView.getText().toString());

							increaseQuantity(price, count, holder.stockView);
						} else
							Toast.makeText(context, context.getString(R.string.please_choose_an_option),
									Toast.LENGTH_SHORT).show();
					}
				} else {
					// For an unselected item, configurable products and simple products with
					// options are blocked. Only plain products increment, against the product's
					// own stock: "3.0" is trimmed to "3" and parsed as 3.
					price = parsePrice(trimDecimals(items.get(position).getStockQuantity()));

					if (items.get(position).getType().equals("configurable") && !items.get(position).getSelected()) {
						Toast.makeText(context, context.getString(R.string.please_choose_an_option),
								Toast.LENGTH_SHORT).show();
					} else if (items.get(position).getType().equals("simple") &&
							items.get(position).getHasOptions() == 1 && !items.get(position).getSelected()) {
						Toast.makeText(context, context.getString(R.string.please_choose_an_option),
								Toast.LENGTH_SHORT).show();
					} else {
						int count = Integer.parseInt(holder.stockView.getText().toString());

						increaseQuantity(price, count, holder.stockView);
					}
				}
			}
		});

		holder.minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (items.get(position).getSelected()) {
					int optionCount = items.get(position).getOptionCount();

					// Unlike the plus button, this branch does not check optionCount, so with
					// optionCount 0 it reads the stock of element 0.
					if (items.get(position).getHasOptions() == 1 && items.get(position).getType().equals("simple")) {
						CustomOption newCustomOption = items.get(position).getCustomOptions().get(optionCount);

						price = parsePrice(trimDecimals(newCustomOption.getStockQuantity()));
					} else if (items.get(position).getType().equals("configurable")) {
						ConfigAttribute newAttribute = items.get(position).getConfigAttributes().get(optionCount);

						price = parsePrice(trimDecimals(newAttribute.getStockQuantity()));
					}

					int count = Integer.parseInt(holder.stockView.getText().toString());

					decreaseQuantity(price, count, holder.stockView);
				} else {
					// Unselected simple products with options are not blocked here and decrement
					// against the product stock; only configurable ones get the choose-option
					// toast.
					price = parsePrice(trimDecimals(items.get(position).getStockQuantity()));

					if (items.get(position).getType().equals("configurable") && !items.get(position).getSelected()) {
						Toast.makeText(context, context.getString(R.string.please_choose_an_option),
								Toast.LENGTH_SHORT).show();
					} else {
						int count = Integer.parseInt(holder.stockView.getText().toString());

						decreaseQuantity(price, count, holder.stockView);
					}
				}
			}
		});

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add to cart applies only when getShowAddToCart is "1"; otherwise the button
				// opens the product, like a row tap.
				if (items.get(position).getShowAddToCart().equalsIgnoreCase("1")) {
					// Simple products need parsed stock above 0, and the raw string is parsed, so
					// "0.5" gives 0 and counts as out of stock. Configurable products reach the
					// next branch whatever this stock value is. Anything else, including simple
					// products with no stock, gets the out-of-stock toast.
					if (parsePrice(items.get(position).getStockQuantity()) > 0 && items.get(position).getType().equals("simple")
							) {
						if (items.get(position).getType().equals("simple") && items.get(position).getHasOptions() == 0) {
							// A plain simple product sends id, quantity and name, with every
							// option field empty.
							listener.onAddToCart(items.get(position).getId(), holder.stockView.getText().toString(), "",
									"", "", "", "", items.get(position).getName());
						} else if (items.get(position).getType().equals("simple") && items.get(position).getHasOptions() == 1) {
							int optionCount = items.get(position).getOptionCount();

							if (items.get(position).getSelected() && optionCount != 0) {
								if (optionCount > 0) {
									CustomOption customOption = items.get(position).getCustomOptions().get(optionCount);

									// The chosen custom option supplies the selected value, option
									// id and attribute id.
									listener.onAddToCart(items.get(position).getId(), holder.stockView.getText().toString(),
											customOption.getSelectedValue(), customOption.getId(), customOption.getProductAttributeId(),
											"", "1", items.get(position).getName());
								}
							} else {
								Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
							}
						}
					} else if (items.get(position).getType().equals("configurable")) {
						int optionCount = items.get(position).getOptionCount();

						// optionCount 0 and a missing selection both count as no choice; otherwise
						// the chosen attribute is sent with showCart empty.
						if ((items.get(position).getType().equals("configurable") && !items.get(position).getSelected())
								|| optionCount == 0) {
							Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
						} else {
							if (optionCount > 0) {
								ConfigAttribute configAttribute = items.get(position).getConfigAttributes().get(optionCount);

								listener.onAddToCart(items.get(position).getId(), holder.stockView.getText().toString(),
										configAttribute.getSelectedValue(), configAttribute.getId(), configAttribute.getProductAttributeId(),
										"", "", items.get(position).getName());
							}
						}
					} else {
						Toast.makeText(context, context.getString(R.string.stock_out_of_quantity), Toast.LENGTH_SHORT).show();
					}
				} else {
					listener.onProductSelected(items.get(position).getName(),
							items.get(position).getId());
				}
			}
		});

		holder.wishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wishlist call forwards the currently displayed quantity as text.
				listener.onWishlistAdded(items.get(position).getId(), items.get(position).getName(),
						holder.stockView.getText().toString());
			}
		});

		// A CheckBox toggles itself before onClick runs, so isChecked() here is already the new
		// state, which each branch reports with the sku and bind position.
		holder.substitutionCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Simple products with stock above 0 report directly when they have no options and
				// need a chosen option when they do. Configurable products always need one. Any
				// other item, including simple products with no stock, reports the change as is.
				if (parsePrice(items.get(position).getStockQuantity()) > 0 && items.get(position).getType().equals("simple")) {
					if (items.get(position).getType().equals("simple") && items.get(position).getHasOptions() == 0) {
						if (holder.substitutionCheck.isChecked()) {
							listener.onSubstitutionChanged(items.get(position).getSku(),true,position);
						} else {
							listener.onSubstitutionChanged(items.get(position).getSku(),false,position);
						}
					} else if (items.get(position).getType().equals("simple") && items.get(position).getHasOptions() == 1) {
						int optionCount = items.get(position).getOptionCount();

						if (items.get(position).getSelected() && optionCount != 0) {
							if (optionCount > 0) {
								if (holder.substitutionCheck.isChecked()) {
									listener.onSubstitutionChanged(items.get(position).getSku(),true,position);
								} else {
									listener.onSubstitutionChanged(items.get(position).getSku(),false,position);
								}
							}
						} else {
							// Refusing the change means forcing the box back to unchecked, undoing
							// a check the click just made, and asking for an option.
							holder.substitutionCheck.setChecked(false);
							Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
						}
					}
				} else if (items.get(position).getType().equals("configurable")) {
					int optionCount = items.get(position).getOptionCount();

					if ((items.get(position).getType().equals("configurable") && !items.get(position).getSelected())
							|| optionCount == 0) {
						holder.substitutionCheck.setChecked(false);
						Toast.makeText(context, context.getString(R.string.please_choose_an_option), Toast.LENGTH_SHORT).show();
					} else {
						if (optionCount > 0) {
							if (holder.substitutionCheck.isChecked()) {
								listener.onSubstitutionChanged(items.get(position).getSku(),true,position);
							} else {
								listener.onSubstitutionChanged(items.get(position).getSku(),false,position);
							}
						}
					}
				} else {
					if (holder.substitutionCheck.isChecked()) {
						listener.onSubstitutionChanged(items.get(position).getSku(),true,position);
					} else {
						listener.onSubstitutionChanged(items.get(position).getSku(),false,position);
					}
				}
			}
		});
	}

	/**
	 * Looks up each view of the row once; the fields are final because a holder keeps the same
	 * views across rebinds.
	 */
	class ProductViewHolder extends RecyclerView.ViewHolder {

		final Button addButton;
		final LinearLayout quantityLayout;
		final LinearLayout wishlistLayout;
		final LinearLayout substitutionLayout;
		final RelativeLayout rowLayout;
		final RelativeLayout configurableLayout;
		final RelativeLayout contentLayout;
		final RelativeLayout offerLayout;
		final ImageView itemImage;
		final ImageView minusButton;
		final TextView plusButton;
		final ImageView wishButton;
		final TextView nameView;
		final TextView priceView;
		final TextView specialPriceView;
		final TextView stockView;
		final TextView quantityLabelView;
		final TextView configurableView;
		final TextView measurementView;
		final TextView offerView;
		final CheckBox substitutionCheck;

		ProductViewHolder(View view) {
			super(view);

			addButton = view.findViewById(R.id.btnAddToCart);
			quantityLayout = view.findViewById(R.id.llQuantity);
			wishlistLayout = view.findViewById(R.id.wishlist_layout);
			substitutionLayout = view.findViewById(R.id.llSubstitution);
			rowLayout = view.findViewById(R.id.rlRow);
			configurableLayout = view.findViewById(R.id.llDrop_configurable);
			contentLayout = view.findViewById(R.id.rlProductContent);
			offerLayout = view.findViewById(R.id.offer_layout);
			itemImage = view.findViewById(R.id.item_image);
			minusButton = view.findViewById(R.id.imgMinus);
			plusButton = view.findViewById(R.id.imgPlus);
			wishButton = view.findViewById(R.id.imgWish);
			nameView = view.findViewById(R.id.txt_product_name);
			priceView = view.findViewById(R.id.txtPrice);
			specialPriceView = view.findViewById(R.id.txt_product_special_price);
			stockView = view.findViewById(R.id.txtvStockQuntity);
			quantityLabelView = view.findViewById(R.id.txtVquantityLable);
			configurableView = view.findViewById(R.id.txtVConfigurable);
			measurementView = view.findViewById(R.id.txt_product_measurement);
			offerView = view.findViewById(R.id.text_offer);
			substitutionCheck = view.findViewById(R.id.chkSubstitution);

			nameView.setTypeface(typeface);
			priceView.setTypeface(typeface);
			specialPriceView.setTypeface(typeface);
			stockView.setTypeface(typeface);
			quantityLabelView.setTypeface(typeface);
			configurableView.setTypeface(typeface);
			measurementView.setTypeface(typeface);
			offerView.setTypeface(typeface);
			substitutionCheck.setTypeface(typeface);

			// A tap on the row itself reports name and id as a product selection. It uses
			// getAdapterPosition at click time, unlike the button listeners, which use the bind
			// position.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onProductSelected(items.get(getAdapterPosition()).getName(),
							items.get(getAdapterPosition()).getId());
				}
			});
		}
	}

	/**
	 * Callbacks through which each user action in a row leaves the adapter; ids and quantities are
	 * passed as strings.
	 */
	public interface SubstitutionListener {

		void onProductSelected(String name, String id);

		void onWishlistAdded(String id, String name, String quantity);

		/**
		 * Option fields are empty strings for plain products, groupOptionId is empty on every call
		 * from this adapter, and showCart is "1" only for simple products with a chosen custom
		 * option.
		 */
		void onAddToCart(String id, String quantity, String selectedValue, String optionId,
						 String attributeId, String groupOptionId, String showCart, String title);

		/**
		 * isSubstitution is the checkbox state after a click, or the outcome of an option choice
		 * in onOptionSelected.
		 */
		void onSubstitutionChanged(String sku, boolean isSubstitution, int position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Stores a picked option on the row's item. A positive optionCount marks the item selected at
	 * that index and, if the item is available, reports it as a substitute. With 0, the item is
	 * reported as not a substitute and 0 is stored with selected still set, so a later bind shows
	 * the label of element 0 and the plus button asks for an option. Both paths redraw the whole
	 * list.
	 */
	public void onOptionSelected(int optionCount, int adapterPosition) {
		if (optionCount > 0) {
			ProductDetail pd = items.get(adapterPosition);
			items.set(adapterPosition, pd);
			pd.setOptionCount(optionCount);
			pd.setSelected(true);

			if (pd.getAvailable()){
				listener.onSubstitutionChanged(items.get(adapterPosition).getSku(),true, adapterPosition);
			}

			notifyDataSetChanged();
		} else {
			listener.onSubstitutionChanged(items.get(adapterPosition).getSku(),false, adapterPosition);
			ProductDetail pd = items.get(adapterPosition);
			pd.setOptionCount(optionCount);
			pd.setSelected(true);
			notifyDataSetChanged();
		}


	}

	/**
	 * Replaces the view's text with the given string, struck through from its first to its last
	 * character.
	 */
	private void showStrikethroughPrice(String priceString, TextView textView) {
		SpannableString spannableString = new SpannableString(priceString);
		StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
		spannableString.setSpan(strikethroughSpan, 0, priceString.length(), 0);
		textView.setText(spannableString);

		String content = "dvs calls";

		SpannableString text = new SpannableString(content);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
	}

	/**
	 * English symbols keep the separator as '.' whatever the device locale, and the pattern gives
	 * exactly three decimals with at least one integer digit: 0.25 gives "0.250" and 12 gives
	 * "12.000". The result is prefixed with the static currencySymbol.
	 */
	private static String formatPrice(double price) {
		DecimalFormat df = new DecimalFormat("#0.000",
				new DecimalFormatSymbols(Locale.ENGLISH));
		return currencySymbol + " " + df.format(price);
	}

	/**
	 * Truncates rather than rounds: Float.parseFloat followed by the int cast drops the fraction
	 * toward zero, so "4.99" gives 4 and "-0.7" gives 0. A null or non-numeric string is caught
	 * and yields 0, and values above Integer.MAX_VALUE clamp to it.
	 */
	private int parsePrice(String rawPrice) {
		int price = 0;

		try {
			price = (int) Float.parseFloat(rawPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return price;
	}

	/**
	 * Both branches write 1, so the stock value held in the price field has no effect here.
	 */
	private void resetQuantity(TextView quantityView) {
		if (price > 0) {
			int customQty = 1;
			quantityView.setText(String.valueOf(customQty));
		} else {
			int customQty = 1;
			quantityView.setText(String.valueOf(customQty));
		}
	}

	/**
	 * Increments the quantity shown in the view
	 * <hr>
	 * Conditions:
	 * <br>
	 * When both the count and the stock are zero Toast out of stock
	 */
	private void increaseQuantity(int price, int count, TextView quantityView) {
		// Only a zero count combined with zero stock is refused. Otherwise the count grows by one
		// without being compared to stock, so stock 2 with count 2 gives 3.
		if (count == 0 && price == 0)
			Toast.makeText(context, context.getString(R.string.stock_out_of_quantity),
					Toast.LENGTH_SHORT).show();
		else
			quantityView.setText(String.valueOf(count + 1));
	}

	/**
	 * Decrements the quantity shown in the view
	 * <hr>
	 * Conditions:<br>
	 * When both the count and the stock are zero Toast out of stock
	 * Otherwise, when the count cannot go lower, Toast least quantity selected
	 */
	private void decreaseQuantity(int price, int count, TextView quantityView) {
		// Count 3 becomes 2. Count 1 stays and shows the least-quantity toast, as does count 0
		// when stock is above 0.
		if (count > 1)
			quantityView.setText(String.valueOf(count - 1));
		else if (count == 0 && price == 0)
			Toast.makeText(context, context.getString(R.string.stock_out_of_quantity),
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, context.getResources().getString(R.string.least_quantity_selected),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Strips the decimal part off the string and removes apostrophes from what is left
	 * <br>
	 * Returns the string
	 */
	private String trimDecimals(String rawString) {
		String trimmedString;
		trimmedString = rawString;

		// The loop keeps scanning after a match, so the last '.' decides the cut: "1'234.50" gives
		// "1234" and "1.2.3" gives "1.2". Apostrophes are removed only when a '.' exists, so
		// "1'234" comes back unchanged and parsePrice then yields 0. A null argument throws
		// NullPointerException from contains.
		if (rawString.contains(".")) {
			trimmedString = rawString;
			for (int i = 0; i < rawString.length(); i++) {
				if (Character.toString(rawString.charAt(i)).equals("."))
					trimmedString = rawString.substring(0, i).replaceAll("'", "");
			}
		} else {
			trimmedString = rawString;
		}

		return trimmedString;
	}
}
