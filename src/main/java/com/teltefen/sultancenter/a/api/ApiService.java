package com.teltefen.sultancenter.a.api;

import com.google.gson.h;
import com.google.gson.m;
import com.teltefen.sultancenter.data_model.bridge.BridgeResponse;
import com.teltefen.sultancenter.data_model.signup.SignUpResponse;
import com.teltefen.sultancenter.data_model.category.ProductListResponse;
import com.teltefen.sultancenter.data_model.area.AreaResponse;
import com.teltefen.sultancenter.data_model.address.AddressResponse;
import com.teltefen.sultancenter.data_model.address3.PaciAddressResponse;
import com.teltefen.sultancenter.data_model.substitution.SubstitutionResponse;
import com.teltefen.sultancenter.data_model.block2.BlockResponse;
import com.teltefen.sultancenter.data_model.delivery_model.DeliveryConfig;
import com.teltefen.sultancenter.data_model.coupon.CouponResponse;
import com.teltefen.sultancenter.data_model.governorate2.GovernorateList;
import com.teltefen.sultancenter.data_model.interest.InterestProfileResponse;
import com.teltefen.sultancenter.data_model.billing.ApiStatus;
import com.teltefen.sultancenter.data_model.product3.ProductListModel;
import com.teltefen.sultancenter.data_model.search.SearchTermsResponse;
import com.teltefen.sultancenter.data_model.store.StoreResponse;
import com.teltefen.sultancenter.data_model.store2.StoreInfo;
import com.teltefen.sultancenter.data_model.wishlist.WishlistsResponse;
import com.teltefen.sultancenter.data_model.widget.WidgetListResponse;
import com.teltefen.sultancenter.data_model.homewidget.HomeWidgetResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Interface for defining services
 */
public interface ApiService {

    @POST("newhomestore")
    Call<StoreInfo> getNewHomeStore(@QueryMap Map<String, String> params);

    @POST("widgetElementList")
    Call<HomeWidgetResponse> getWidgetElementList(@QueryMap Map<String, String> params);

    @POST("widgetList")
    Call<WidgetListResponse> getWidgetList(@QueryMap Map<String, String> params);


    @POST("getSubstitutionProducts")
    Call<SubstitutionResponse> getSubstitutionProducts(@QueryMap Map<String, String> params);

    @POST("setSubstitutionProducts")
    Call<m> setSubstitutionProducts(@QueryMap Map<String, String> params);

    @POST("SetCartItemSubstitution")
    Call<m> setCartItemSubstitution(@QueryMap Map<String, String> params);

    @POST("customerorders")
    Call<m> getCustomerOrders(@QueryMap Map<String, String> params);


    @POST("getwishlistitems")
    Call<m> getWishlistItems(@QueryMap Map<String, String> params);


    @POST("addcartitem")
    Call<m> addCartItem( @QueryMap Map<String, String> params);


    @POST("homestore")
    Call<StoreResponse> getHomeStore( @QueryMap Map<String, String> params);

    /**
     * A LinkedHashMap keeps the query parameters in insertion order in the URL, which a plain Map
     * would not promise.
     */
    @GET("transactionList")
    Call<m> getTransactionList(@QueryMap LinkedHashMap<String, String> params);

    @POST("getcartitems")
    Call<m> getCartItems(@QueryMap Map<String, String> params);

    /**
     * With result type Object the converter picks the shape from the JSON itself, so callers must
     * check the runtime type of what comes back.
     */
    @POST("menu")
    Call<Object> getMenu(@QueryMap Map<String, String> params);

    /**
     * A RequestBody is sent as given and bypasses the converter, so the caller chooses its content
     * type and encoding.
     */
    @POST("registerUser")
    Call<m> registerUser(@Body RequestBody usercredentials);


    @POST("loyaltyCardBenefits")
    Call<m> getLoyaltyCardBenefits(@QueryMap LinkedHashMap<String, String> usercredentials);


    @POST("getallcmspages")
    Call<m> getAllCmsPages(@QueryMap Map<String, String> params);


    @POST("updateCustomerDetail")
    Call<m> updateCustomerDetail(@Body RequestBody usercredentials);

    @GET("loyaltyRedeemHistory")
    Call<m> getLoyaltyRedeemHistory(@QueryMap LinkedHashMap<String, String> usercredentials);

    @POST("signup")
    Call<SignUpResponse> signUp( @QueryMap Map<String, String> params);

    @POST("loyaltyCatalogue")
    Call<m> getLoyaltyCatalogue(@QueryMap LinkedHashMap<String, String> usercredentials);

    /**
     * This is the same "getinterests" endpoint as getInterests. Only the result type differs:
     * InterestProfileResponse here, m there.
     */
    @POST("getinterests")
    Call<InterestProfileResponse> getInterestsDetail( @QueryMap Map<String, String> params);


    @POST("loyaltyCatalogueProducts")
    Call<m> getLoyaltyCatalogueProducts(@QueryMap LinkedHashMap<String, String> usercredentials);

    @POST("partners")
    Call<m> getPartners( @QueryMap Map<String, String> params);

    @POST("leaflets")
    Call<m> getLeaflets( @QueryMap Map<String, String> params);

    @GET("loyaltyFilters")
    Call<m> getLoyaltyFilters( @QueryMap Map<String, String> params);

    /**
     * Calls the same endpoint as getInterestsDetail, with the response left as m.
     */
    @POST("getinterests")
    Call<m> getInterests( @QueryMap Map<String, String> params);

    @POST("verifyLoyalty")
    Call<m> verifyLoyalty(@QueryMap LinkedHashMap<String, String> usercredentials);

    @GET("landingScreenDetails")
    Call<m> getLandingScreenDetails(@QueryMap LinkedHashMap<String, String> params);

    @GET("getCustomerDetail")
    Call<m> getCustomerDetail(@QueryMap LinkedHashMap<String, String> params);


    @POST("signin")
    Call<m> signIn( @QueryMap Map<String, String> params);


    @POST("customerprofile")
    Call<m> getCustomerProfile( @QueryMap Map<String, String> params);

    @POST("setctccustomercontactnumber")
    Call<m> setCtcCustomerContactNumber( @QueryMap Map<String, String> params);


    @POST("getgovernorate")
    Call<m> getGovernorate( @QueryMap Map<String, String> params);

    @POST("getarea")
    Call<m> getArea( @QueryMap Map<String, String> params);

    @POST("getblock")
    Call<m> getBlock( @QueryMap Map<String, String> params);


    @POST("getaddressfrompacinumber")
    Call<m> getAddressFromPaciNumber( @QueryMap Map<String, String> params);


    @POST("customerprofileupdate")
    Call<m> updateCustomerProfile( @QueryMap Map<String, String> params);


    @POST("ResendOtp")
    Call<m> resendOtp( @QueryMap Map<String, String> params);

    @POST("UpdateSubstitutionOptions")
    Call<m> updateSubstitutionOptions( @QueryMap Map<String, String> params);


    @POST("updatecartitem")
    Call<m> updateCartItem( @QueryMap Map<String, String> params);

    @POST("getwishlists")
    Call<WishlistsResponse> getWishlists( @QueryMap Map<String, String> params);


    @GET("removeupdatecartitem")
    Call<m> removeUpdateCartItem(@QueryMap LinkedHashMap<String, String> params);

    @POST("additemtowishlist")
    Call<m> addItemToWishlist( @QueryMap Map<String, String> params);


    @POST("removeitemfromwishlist")
    Call<m> removeItemFromWishlist(@QueryMap Map<String, String> params);


    @POST("renamewishlist")
    Call<m> renameWishlist(@QueryMap Map<String, String> params);

    @POST("deletewishlist")
    Call<m> deleteWishlist( @QueryMap Map<String, String> params);

    /**
     * Add all Items To Wishlist
     *
     * @param params
     * @return
     */
    @POST("addallitemstowishlist")
    Call<m> addAllItemsToWishlist( @Body Map<String, String> params);


    @POST("addallitemstocart")
    Call<m> addAllItemsToCart(@Body Map<String, String> params);



    @POST("forgotpassword")
    Call<m> forgotPassword( @QueryMap Map<String, String> params);

    @POST("substoredetails")
    Call<DeliveryConfig> getSubStoreDetails(@QueryMap Map<String, String> params);


    @POST("setsubstoreconfigurations")
    Call<m> setSubStoreConfigurations(@QueryMap Map<String, String> storeConfigurations);


    @POST("getrelatedproducts")
    Call<m> getRelatedProducts( @QueryMap Map<String, String> params);

    @POST("productdetails")
    Call<m> getProductDetails( @QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<m> postServiceBody(@Path(value = "serviceName") String serviceName, @Body Map<String, String> params);


    /**
     * The bridge methods below share one URL template and differ only in result type. The caller
     * picks the method that matches the JSON shape the named service returns. A JSON object
     * arriving where a List is expected fails during conversion.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<List<Object>> fetchServiceList(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<m> fetchServiceMsg(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<List<Object>> fetchServiceItems(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<h> fetchServiceJsonObject(@Path(value = "serviceName") String serviceName, @QueryMap Map<String, String> params);


    @POST("/apibridge/services/{serviceName}")
    Call<m> fetchServiceVoid(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<SearchTermsResponse> fetchSearchTerms(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<ProductListResponse> fetchProductList(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);



    @POST("/apibridge/services/{serviceName}")
    Call<ProductListModel> fetchProductListModel(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<GovernorateList> fetchGovernorates(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<ApiStatus> fetchApiStatus(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<AddressResponse> fetchAddresses(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);


    @POST("/apibridge/services/{serviceName}")
    Call<AreaResponse> fetchAreas(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<BlockResponse> fetchBlocks(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    /**
     * Same request as postServiceBody, with the response bound to BridgeResponse instead of m.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<BridgeResponse> postBridgeServiceBody(@Path(value = "serviceName") String serviceName,@Body Map<String, String> params);


    @POST("/apibridge/services/{serviceName}")
    Call<PaciAddressResponse> fetchPaciAddress(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<CouponResponse> fetchCoupons(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("multisearch")
    Call<m> multiSearch( @QueryMap Map<String, String> params);

    @POST("editproductnote")
    Call<m> editProductNote( @QueryMap Map<String, String> params);

    @POST("setsubstitutioncart")
    Call<m> setSubstitutionCart( @QueryMap Map<String, String> params);

    @POST("registerpush")
    Call<m> registerPush( @QueryMap Map<String, String> params);


    @POST("getproductsbybarcode")
    Call<m> getProductsByBarcode( @QueryMap Map<String, String> params);

    @POST("removeallcartitem")
    Call<m> removeAllCartItems( @QueryMap Map<String, String> params);


    @POST("removecartitem")
    Call<m> removeCartItem( @QueryMap Map<String, String> params);

    @POST("removeoutofstockproducts")
    Call<m> removeOutOfStockProducts( @QueryMap Map<String, String> params);

    /**
     * The body, not the query, carries params, so they reach the server as a JSON object.
     */
    @POST("mofluidreorder")
    Call<m> reorderTeltefen(@Body Map<String, String> params);


}
