/*
 * Declares the REST endpoints of the app's backend for Retrofit. Every method is a POST whose map
 * is serialized by the client's converter into the request body, and every one returns an unsent
 * Call of the shared ServiceResponse envelope. String-valued maps carry only text fields, while
 * Object-valued maps also allow other value types. The nested ServiceType enum is the key ApiUtils
 * switches on to pick one of these methods, so a new endpoint needs a method here, an enum value
 * and a case in the switch that matches its map type.
 */
package com.zalsavel.trumpet.Webservice;

import com.zalsavel.trumpet.Pojo.ServiceResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation at runtime from these annotations; the paths carry no leading
 * slash, so each one is appended to the base URL that ends in rest/V1/.
 */
public interface APIServices {
    // API Methods

    @POST("catalogues")
    Call<ServiceResponse> catalogueList(@Body HashMap<String, Object> body);

    /**
     * Object-valued bodies such as this one are reachable only through ApiUtils.callServiceObject;
     * the String-map methods go through callService.
     */
    @POST("tvc")
    Call<ServiceResponse> tvc(@Body HashMap<String, Object> body);

    @POST("customer/create")
    Call<ServiceResponse> createUser(@Body HashMap<String, String> body);

    @POST("customer/login")
    Call<ServiceResponse> loginUser(@Body HashMap<String, String> body);

    @POST("customer/sendotp")
    Call<ServiceResponse> sendOTP(@Body HashMap<String, String> body);

    /**
     * The profile update takes an Object map and is selected by UPDATE_PROFILE in
     * callServiceObject, while its OTP step below takes a String map and goes through callService.
     */
    @POST("customer/updateprofile")
    Call<ServiceResponse> updateprofile(@Body HashMap<String, Object> body);

    @POST("customer/updateprofileotp")
    Call<ServiceResponse> updateprofileotp(@Body HashMap<String, String> body);

    @POST("customer/resetpassword")
    Call<ServiceResponse> forgotPassword(@Body HashMap<String, String> body);

    @POST("customer/subscribe")
    Call<ServiceResponse> subscribe(@Body HashMap<String, String> body);

    @POST("home")
    Call<ServiceResponse> homePage(@Body HashMap<String, String> body);

    @POST("navigation")
    Call<ServiceResponse> homeNavigation(@Body HashMap<String, String> body);

    @POST("recent_products")
    Call<ServiceResponse> recentProducts(@Body HashMap<String, String> body);

    @POST("new_launches")
    Call<ServiceResponse> newLaunches(@Body HashMap<String, String> body);

    @POST("product/details")
    Call<ServiceResponse> productInfo(@Body HashMap<String, Object> body);

    @POST("product/getprice")
    Call<ServiceResponse> getprice(@Body HashMap<String, String> body);

    @POST("categorylist")
    Call<ServiceResponse> categorylist(@Body HashMap<String, String> body);

    @POST("dealers")
    Call<ServiceResponse> dealerLocater(@Body HashMap<String, Object> body);

    @POST("dealer_filter")
    Call<ServiceResponse> dealer_filter(@Body HashMap<String, String> body);

    /**
     * The path strings are sent exactly as written and must match the server routes character for
     * character, whatever the enum or method name says.
     */
    @POST("catgories")
    Call<ServiceResponse> categories(@Body HashMap<String, String> body);

    @POST("subcatgories")
    Call<ServiceResponse> subcategories(@Body HashMap<String, String> body);

    @POST("productslist")
    Call<ServiceResponse> productlist(@Body HashMap<String, Object> body);

    @POST("product/addToCompare")
    Call<ServiceResponse> addToCompare(@Body HashMap<String, String> body);

    @POST("product/removeFromCompare")
    Call<ServiceResponse> removeFromCompare(@Body HashMap<String, String> body);

    @POST("product/comparelist")
    Call<ServiceResponse> comparelist(@Body HashMap<String, String> body);

    @POST("requestquote")
    Call<ServiceResponse> requestquote(@Body HashMap<String, String> body);

    @POST("product/addToWishlist")
    Call<ServiceResponse> addtowishlist(@Body HashMap<String, String> body);

    @POST("product/removeWishlist")
    Call<ServiceResponse> removefromwishlist(@Body HashMap<String, String> body);

    @POST("product/getWishlist")
    Call<ServiceResponse> getWishlist(@Body HashMap<String, String> body);

    @POST("product/clearWishlist")
    Call<ServiceResponse> clearWishlist(@Body HashMap<String, String> body);

    @POST("myquotes")
    Call<ServiceResponse> myquotes(@Body HashMap<String, String> body);

    /**
     * AUTO_SEARCH selects this suggest endpoint, while SEARCH_PRODUCT_LIST selects product/search
     * below.
     */
    @POST("product/suggest")
    Call<ServiceResponse> searchList(@Body HashMap<String, String> body);

    @POST("product/search")
    Call<ServiceResponse> searchProductList(@Body HashMap<String, String> body);

    @POST("news")
    Call<ServiceResponse> news(@Body HashMap<String, String> body);

    @POST("blogs")
    Call<ServiceResponse> blogs(@Body HashMap<String, String> body);

    @POST("calcProductlist")
    Call<ServiceResponse> tileCalProductlist(@Body HashMap<String, String> body);

    @POST("calculate")
    Call<ServiceResponse> tileCalCalculate(@Body HashMap<String, String> body);

    @POST("locations")
    Call<ServiceResponse> loadLocations(@Body HashMap<String, String> body);

    @POST("deeplinkdata")
    Call<ServiceResponse> deeplinkdata(@Body HashMap<String, String> body);

    @POST("notification")
    Call<ServiceResponse> notification(@Body HashMap<String, String> body);

    /**
     * Selected by the DOWNLOADCATEGORIES value rather than by a name matching the path.
     */
    @POST("offlinedata")
    Call<ServiceResponse> offlinedata(@Body HashMap<String, String> body);

    /**
     * Each value is mapped to an endpoint by a switch in ApiUtils.callService or
     * callServiceObject; passing a value to a method whose switch has no case for it makes that
     * method return at once, with no request, no dialog and no callback.
     */
    enum ServiceType {
        LOGIN,
        SEND_OTP,
        CREATE_USER,
        FORGOT_PASSWORD,
        UPDATE_PROFILE,
        UPDATE_PROFILE_OTP,
        SUBSCRIBE,
        HOME_PAGE,
        NAVIGATION,
        RECENT_PRODUCT_LIST,
        LAUNCH_PRODUCT_LIST,
        PRODUCT_DETAIL,
        PRODUCT_PRICE,
        CATALOGUE_LIST,
        CATEGORY_LIST,
        DEALER_LOCATER,
        DEALER_FILTERS,
        CATEGORIES,
        SUB_CATEGORIES,
        PRODUCT_LIST,
        ADD_TO_COMPARE,
        REMOVE_FROM_COMAPRE,
        COMPARE_LIST,
        REQUEST_QUOTE,
        ADD_TO_WISHLIST,
        REMOVE_FROM_WISHLIST,
        GET_WISHLIST,
        CLEAR_WISHLIST,
        MY_QUOTES,
        AUTO_SEARCH,
        SEARCH_PRODUCT_LIST,
        NEWS,
        BLOGS,
        NOTIFICATIONS,
        TILE_CALCULATOR_PRODUCT_LIST,
        TILE_CALCULATOR_CALCULATE,
        LOAD_LOCATIONS,
        GET_DEEPLINK,
        TVC,
        DOWNLOADCATEGORIES
    }
}
