/*
 * Declares the store server's HTTP endpoints as a Retrofit interface. Each method names an HTTP
 * verb and a path, and calling it returns a Call that sends nothing until it is executed or
 * enqueued. Most methods put their arguments in the URL through @QueryMap, while a few send a
 * prebuilt or Gson-written body through @Body. The Gson converter binds each reply to the declared
 * type: JsonObject for loosely read replies, or a data-model class for typed ones. Relative paths
 * resolve under the client's base URL, and the /apibridge/services/{serviceName} group shares one
 * root path and picks the service at call time.
 */
package com.teltefen.sultancenter.a.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

    /**
     * The arguments travel as query parameters even though the verb is POST, so Retrofit sends an
     * empty request body. A null key or value in params makes Retrofit reject the call with
     * IllegalArgumentException when it builds the request.
     */
    @POST("newhomestore")
    Call<StoreInfo> getNewHomeStore(@QueryMap Map<String, String> params);

    @POST("widgetElementList")
    Call<HomeWidgetResponse> getWidgetElementList(@QueryMap Map<String, String> params);

    @POST("widgetList")
    Call<WidgetListResponse> getWidgetList(@QueryMap Map<String, String> params);


    @POST("getSubstitutionProducts")
    Call<SubstitutionResponse> getSubstitutionProducts(@QueryMap Map<String, String> params);

    @POST("setSubstitutionProducts")
    Call<JsonObject> setSubstitutionProducts(@QueryMap Map<String, String> params);

    /**
     * Retrofit sends the path exactly as written, capitals included, so this and
     * updateSubstitutionOptions keep their upper-case letters in the request.
     */
    @POST("SetCartItemSubstitution")
    Call<JsonObject> setCartItemSubstitution(@QueryMap Map<String, String> params);

    @POST("customerorders")
    Call<JsonObject> getCustomerOrders(@QueryMap Map<String, String> params);


    @POST("getwishlistitems")
    Call<JsonObject> getWishlistItems(@QueryMap Map<String, String> params);


    @POST("addcartitem")
    Call<JsonObject> addCartItem( @QueryMap Map<String, String> params);


    @POST("homestore")
    Call<StoreResponse> getHomeStore( @QueryMap Map<String, String> params);

    /**
     * With a LinkedHashMap, the query string follows insertion order. For example, putting a and
     * then b gives ?a=..&b=.., an order a plain HashMap would not guarantee.
     */
    @GET("transactionList")
    Call<JsonObject> getTransactionList(@QueryMap LinkedHashMap<String, String> params);

    @POST("getcartitems")
    Call<JsonObject> getCartItems(@QueryMap Map<String, String> params);

    /**
     * Bound to Object, so Gson builds a generic tree: JSON objects arrive as maps, arrays as lists
     * and numbers as Double, and the caller has to cast what it reads.
     */
    @POST("menu")
    Call<Object> getMenu(@QueryMap Map<String, String> params);

    /**
     * Takes a ready RequestBody, so no converter runs and the caller alone sets both the bytes and
     * the content type sent.
     */
    @POST("registerUser")
    Call<JsonObject> registerUser(@Body RequestBody usercredentials);


    /**
     * Although the verb is POST, these credentials still go into the URL in insertion order; the
     * parameter's name does not change how they are sent.
     */
    @POST("loyaltyCardBenefits")
    Call<JsonObject> getLoyaltyCardBenefits(@QueryMap LinkedHashMap<String, String> usercredentials);


    @POST("getallcmspages")
    Call<JsonObject> getAllCmsPages(@QueryMap Map<String, String> params);


    /**
     * Same body handling as registerUser: the caller supplies the finished RequestBody.
     */
    @POST("updateCustomerDetail")
    Call<JsonObject> updateCustomerDetail(@Body RequestBody usercredentials);

    @GET("loyaltyRedeemHistory")
    Call<JsonObject> getLoyaltyRedeemHistory(@QueryMap LinkedHashMap<String, String> usercredentials);

    /**
     * Typed reply: Gson fills SignUpResponse by field name and skips JSON fields that have no
     * matching field.
     */
    @POST("signup")
    Call<SignUpResponse> signUp( @QueryMap Map<String, String> params);

    @POST("loyaltyCatalogue")
    Call<JsonObject> getLoyaltyCatalogue(@QueryMap LinkedHashMap<String, String> usercredentials);

    /**
     * This is the same "getinterests" endpoint as getInterests. Only the result type differs:
     * InterestProfileResponse here, JsonObject there.
     */
    @POST("getinterests")
    Call<InterestProfileResponse> getInterestsDetail( @QueryMap Map<String, String> params);


    @POST("loyaltyCatalogueProducts")
    Call<JsonObject> getLoyaltyCatalogueProducts(@QueryMap LinkedHashMap<String, String> usercredentials);

    @POST("partners")
    Call<JsonObject> getPartners( @QueryMap Map<String, String> params);

    @POST("leaflets")
    Call<JsonObject> getLeaflets( @QueryMap Map<String, String> params);

    @GET("loyaltyFilters")
    Call<JsonObject> getLoyaltyFilters( @QueryMap Map<String, String> params);

    /**
     * Calls the same endpoint as getInterestsDetail, with the response left as JsonObject.
     */
    @POST("getinterests")
    Call<JsonObject> getInterests( @QueryMap Map<String, String> params);

    @POST("verifyLoyalty")
    Call<JsonObject> verifyLoyalty(@QueryMap LinkedHashMap<String, String> usercredentials);

    @GET("landingScreenDetails")
    Call<JsonObject> getLandingScreenDetails(@QueryMap LinkedHashMap<String, String> params);

    @GET("getCustomerDetail")
    Call<JsonObject> getCustomerDetail(@QueryMap LinkedHashMap<String, String> params);


    @POST("signin")
    Call<JsonObject> signIn( @QueryMap Map<String, String> params);


    @POST("customerprofile")
    Call<JsonObject> getCustomerProfile( @QueryMap Map<String, String> params);

    @POST("setctccustomercontactnumber")
    Call<JsonObject> setCtcCustomerContactNumber( @QueryMap Map<String, String> params);


    @POST("getgovernorate")
    Call<JsonObject> getGovernorate( @QueryMap Map<String, String> params);

    @POST("getarea")
    Call<JsonObject> getArea( @QueryMap Map<String, String> params);

    @POST("getblock")
    Call<JsonObject> getBlock( @QueryMap Map<String, String> params);


    @POST("getaddressfrompacinumber")
    Call<JsonObject> getAddressFromPaciNumber( @QueryMap Map<String, String> params);


    @POST("customerprofileupdate")
    Call<JsonObject> updateCustomerProfile( @QueryMap Map<String, String> params);


    @POST("ResendOtp")
    Call<JsonObject> resendOtp( @QueryMap Map<String, String> params);

    @POST("UpdateSubstitutionOptions")
    Call<JsonObject> updateSubstitutionOptions( @QueryMap Map<String, String> params);


    @POST("updatecartitem")
    Call<JsonObject> updateCartItem( @QueryMap Map<String, String> params);

    @POST("getwishlists")
    Call<WishlistsResponse> getWishlists( @QueryMap Map<String, String> params);


    /**
     * A GET whose parameters keep insertion order, like the other LinkedHashMap methods.
     */
    @GET("removeupdatecartitem")
    Call<JsonObject> removeUpdateCartItem(@QueryMap LinkedHashMap<String, String> params);

    @POST("additemtowishlist")
    Call<JsonObject> addItemToWishlist( @QueryMap Map<String, String> params);


    @POST("removeitemfromwishlist")
    Call<JsonObject> removeItemFromWishlist(@QueryMap Map<String, String> params);


    @POST("renamewishlist")
    Call<JsonObject> renameWishlist(@QueryMap Map<String, String> params);

    @POST("deletewishlist")
    Call<JsonObject> deleteWishlist( @QueryMap Map<String, String> params);

    /**
     * Add all Items To Wishlist
     *
     * @param params
     * @return
     */
    @POST("addallitemstowishlist")
    Call<JsonObject> addAllItemsToWishlist( @Body Map<String, String> params);


    @POST("addallitemstocart")
    Call<JsonObject> addAllItemsToCart(@Body Map<String, String> params);



    @POST("forgotpassword")
    Call<JsonObject> forgotPassword( @QueryMap Map<String, String> params);

    /**
     * Gson fills DeliveryConfig from the reply; a reply whose shape does not match the declared
     * fields fails conversion, so the call reports an error instead of a result.
     */
    @POST("substoredetails")
    Call<DeliveryConfig> getSubStoreDetails(@QueryMap Map<String, String> params);


    @POST("setsubstoreconfigurations")
    Call<JsonObject> setSubStoreConfigurations(@QueryMap Map<String, String> storeConfigurations);


    @POST("getrelatedproducts")
    Call<JsonObject> getRelatedProducts( @QueryMap Map<String, String> params);

    @POST("productdetails")
    Call<JsonObject> getProductDetails( @QueryMap Map<String, String> params);

    /**
     * The leading slash makes this path absolute, so it replaces the base URL's own path. With the
     * default base it lands on the same /apibridge/services/ prefix, but under another base it
     * drops that base's path. serviceName fills a single path segment and is URL-encoded, so a /
     * inside it is sent as %2F.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<JsonObject> postServiceBody(@Path(value = "serviceName") String serviceName, @Body Map<String, String> params);


    /**
     * Same request form as fetchServiceItems. Both read a JSON array reply into a list of generic
     * values (maps, lists, Double numbers), and a reply that is a JSON object fails conversion.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<List<Object>> fetchServiceList(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<JsonObject> fetchServiceMsg(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<List<Object>> fetchServiceItems(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    /**
     * Reads the reply as a JsonArray, so the service has to answer with a JSON array; an object
     * reply fails conversion.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<JsonArray> fetchServiceJsonObject(@Path(value = "serviceName") String serviceName, @QueryMap Map<String, String> params);


    /**
     * Reads the reply as a JsonObject, the same as fetchServiceMsg; the two requests are built
     * identically.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<JsonObject> fetchServiceVoid(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    /**
     * Most bridge methods from here on build the same query-parameter request and differ only in
     * the type Gson fills, so choosing the method chooses how the reply is parsed.
     */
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
     * Same request as postServiceBody, with the response bound to BridgeResponse instead of JsonObject.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<BridgeResponse> postBridgeServiceBody(@Path(value = "serviceName") String serviceName,@Body Map<String, String> params);


    /**
     * Typed reply: PaciAddressResponse must match the service's JSON shape, or conversion fails.
     */
    @POST("/apibridge/services/{serviceName}")
    Call<PaciAddressResponse> fetchPaciAddress(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    @POST("/apibridge/services/{serviceName}")
    Call<CouponResponse> fetchCoupons(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    /** "quote": the checkout summary (products, totals, shipping methods) for an address. */
    @POST("/apibridge/services/{serviceName}")
    Call<com.teltefen.sultancenter.data_model.cart.Order> getQuote(@Path(value = "serviceName") String serviceName,@QueryMap Map<String, String> params);

    /**
     * Back to paths relative to the client's base URL.
     */
    @POST("multisearch")
    Call<JsonObject> multiSearch( @QueryMap Map<String, String> params);

    @POST("editproductnote")
    Call<JsonObject> editProductNote( @QueryMap Map<String, String> params);

    @POST("setsubstitutioncart")
    Call<JsonObject> setSubstitutionCart( @QueryMap Map<String, String> params);

    @POST("registerpush")
    Call<JsonObject> registerPush( @QueryMap Map<String, String> params);


    @POST("getproductsbybarcode")
    Call<JsonObject> getProductsByBarcode( @QueryMap Map<String, String> params);

    @POST("removeallcartitem")
    Call<JsonObject> removeAllCartItems( @QueryMap Map<String, String> params);


    @POST("removecartitem")
    Call<JsonObject> removeCartItem( @QueryMap Map<String, String> params);

    @POST("removeoutofstockproducts")
    Call<JsonObject> removeOutOfStockProducts( @QueryMap Map<String, String> params);

    /**
     * Body form like addAllItemsToCart: the map goes out as a single JSON object rather than as
     * query parameters.
     */
    @POST("mofluidreorder")
    Call<JsonObject> reorderTeltefen(@Body Map<String, String> params);


}
