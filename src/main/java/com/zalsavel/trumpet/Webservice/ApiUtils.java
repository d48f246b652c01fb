/*
 * Sends backend requests and turns each reply into a ServiceCallback result. A caller may chain
 * setAsync and setCanCancel, then calls callService for String-map bodies or callServiceObject for
 * Object-map bodies; either one picks an APIServices method by ServiceType, passes the request
 * body and URL to Utilities.ShowMessages, prepares a progress dialog and enqueues the call. When
 * Retrofit answers, the dialog is closed and the HTTP code, the status text and the data of
 * ServiceResponse decide between success, which receives the data reshaped by getObject, and fail,
 * which receives a message. Pressing Back on the dialog cancels the network call and reports
 * cancel instead.
 */
package com.zalsavel.trumpet.Webservice;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.zalsavel.trumpet.Pojo.ServiceResponse;
import com.zalsavel.trumpet.R;
import com.zalsavel.trumpet.Utilities.Constants;
import com.zalsavel.trumpet.Utilities.Utilities;
import com.zalsavel.trumpet.Views.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one request per call: it builds the Retrofit call, shows a progress dialog unless async,
 * and reports through ServiceCallback. The current call and dialog live in fields, so each
 * instance should carry one request at a time. Starting a second request replaces serviceCall and
 * progressDialog, and Back handling and callbacks then act on the newer ones.
 */
public class ApiUtils {
    /**
     * Read at event time by the Back handlers and by callServiceWithFile, so they act on whatever
     * request was started last; the response callbacks report the url captured when their own
     * request was built.
     */
    Call<ServiceResponse> serviceCall = null;
    private ProgressDialog progressDialog;
    /**
     * When true, the dialog is built and wired but never shown, so the request runs without a
     * visible wait and the Back key listener on it never fires.
     */
    private boolean isAsync = false;
    /**
     * Controls both the dialog's cancelable flag and whether the Back handler cancels the request;
     * callServiceWithFile ignores it and is always cancelable.
     */
    private boolean canCancel = true;
    /**
     * Set just before enqueue in callService only; callServiceObject and callServiceWithFile leave
     * it unchanged.
     */
    public long startTime = 0;

    /**
     * The setters return this so they chain, e.g. new ApiUtils().setAsync(true).callService(...);
     * the values stay on the instance for every later request it sends.
     */
    public ApiUtils setAsync(boolean async) {
        isAsync = async;
        return this;
    }

    public ApiUtils setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
        return this;
    }

    /**
     * Asks RetrofitClient for a client on each call, with the base URL that Constants.backend
     * returns plus rest/V1/, so an endpoint path such as customer/login is resolved against it.
     */
    public static APIServices getAPIService() {
        return RetrofitClient.getClient(Constants.backend("https://cms.shop.example/") + "rest/V1/").create(APIServices.class);
    }

    /**
     * Handles the endpoints that take String maps; serviceType must match one of the cases below,
     * otherwise nothing is sent and serviceCallback is never called.
     */
    public void callService(final Context context, final APIServices.ServiceType serviceType,
                            HashMap<String, String> body, final ServiceCallback serviceCallback) {

        switch (serviceType) {
            case LOGIN:
                serviceCall = getAPIService().loginUser(body);
                break;
            case HOME_PAGE:
                serviceCall = getAPIService().homePage(body);
                break;
            case NAVIGATION:
                serviceCall = getAPIService().homeNavigation(body);
                break;
            case RECENT_PRODUCT_LIST:
                serviceCall = getAPIService().recentProducts(body);
                break;
            case LAUNCH_PRODUCT_LIST:
                serviceCall = getAPIService().newLaunches(body);
                break;
            case SUB_CATEGORIES:
                serviceCall = getAPIService().subcategories(body);
                break;
            case CATEGORIES:
                serviceCall = getAPIService().categories(body);
                break;
            case SEND_OTP:
                serviceCall = getAPIService().sendOTP(body);
                break;
            case CREATE_USER:
                serviceCall = getAPIService().createUser(body);
                break;
            case FORGOT_PASSWORD:
                serviceCall = getAPIService().forgotPassword(body);
                break;
            case UPDATE_PROFILE_OTP:
                serviceCall = getAPIService().updateprofileotp(body);
                break;
            case SUBSCRIBE:
                serviceCall = getAPIService().subscribe(body);
                break;
            case PRODUCT_PRICE:
                serviceCall = getAPIService().getprice(body);
                break;


            case DEALER_FILTERS:
                serviceCall = getAPIService().dealer_filter(body);
                break;
            case ADD_TO_COMPARE:
                serviceCall = getAPIService().addToCompare(body);
                break;
            case REMOVE_FROM_COMAPRE:
                serviceCall = getAPIService().removeFromCompare(body);
                break;
            case COMPARE_LIST:
                serviceCall = getAPIService().comparelist(body);
                break;
            case REQUEST_QUOTE:
                serviceCall = getAPIService().requestquote(body);
                break;
            case ADD_TO_WISHLIST:
                serviceCall = getAPIService().addtowishlist(body);
                break;
            case REMOVE_FROM_WISHLIST:
                serviceCall = getAPIService().removefromwishlist(body);
                break;
            case GET_WISHLIST:
                serviceCall = getAPIService().getWishlist(body);
                break;
            case CLEAR_WISHLIST:
                serviceCall = getAPIService().clearWishlist(body);
                break;
            case MY_QUOTES:
                serviceCall = getAPIService().myquotes(body);
                break;
            case AUTO_SEARCH:
                serviceCall = getAPIService().searchList(body);
                break;
            case SEARCH_PRODUCT_LIST:
                serviceCall = getAPIService().searchProductList(body);
                break;
            case NEWS:
                serviceCall = getAPIService().news(body);
                break;
            case BLOGS:
                serviceCall = getAPIService().blogs(body);
                break;
            case TILE_CALCULATOR_PRODUCT_LIST:
                serviceCall = getAPIService().tileCalProductlist(body);
                break;
            case TILE_CALCULATOR_CALCULATE:
                serviceCall = getAPIService().tileCalCalculate(body);
                break;
            case LOAD_LOCATIONS:
                serviceCall = getAPIService().loadLocations(body);
                break;
            case GET_DEEPLINK:
                serviceCall = getAPIService().deeplinkdata(body);
                break;
            case NOTIFICATIONS:
                serviceCall = getAPIService().notification(body);
                break;
            case DOWNLOADCATEGORIES:
                serviceCall = getAPIService().offlinedata(body);
                break;
            // Object-map types such as PRODUCT_LIST land here too, since they belong to
            // callServiceObject.
            default:
                return;
        }

        // Captured once as a final local so the anonymous callbacks report this request's URL even
        // after a later request on the same instance replaces serviceCall.
        final String url = serviceCall.request().url().url().toString();
        Utilities.ShowMessages(serviceCall.request().body().toString());
        Utilities.ShowMessages(url);


        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        // With canCancel false, Back neither closes the dialog nor reaches the cancel branch
        // below, so the user must wait for the response.
        progressDialog.setCancelable(canCancel);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (canCancel) {
                        // The dialog is flagged as cancelled before the call is cancelled because
                        // Retrofit then delivers onFailure for the cancelled call; onFailure
                        // checks this flag and stays silent, so the caller receives only cancel()
                        // and not an internet-error fail.
                        progressDialog.setCanceled(true);
                        progressDialog.dismiss();
                        serviceCall.cancel();
                        serviceCallback.cancel();
                    }
                }
                // Returning false leaves the key event unconsumed, so the dialog's own Back
                // handling still runs after this one.
                return false;
            }
        });

        if (!isAsync)
            progressDialog.show();
        startTime = System.currentTimeMillis();

        serviceCall.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                long endTime = System.currentTimeMillis();
                long diff = (endTime - startTime);
                try {
                    if (progressDialog != null)
                        progressDialog.cancel();

                    // Success needs all of these: a 2xx response whose code is exactly 200, a
                    // parsed body, the status ok in any letter case and non-null data. For example
                    // a 200 with status error reports fail with the server's own message, while a
                    // 201 with status ok reports server_error.
                    if (response.isSuccessful() && response.code() == 200) {
                         if (response.body() != null) {
                            if (response.body().getStatus().equalsIgnoreCase("ok") && response.body().getData() != null) {
                                // The third argument is empty on success; the data goes through
                                // getObject, so callers receive org.json objects, a list of them
                                // or a plain string rather than the raw parsed data.
                                serviceCallback.success(url, getObject(response.body().getData()), "");
                            } else {
                                serviceCallback.fail(url, response.body().getMsg());
                            }
                        } else {
                            serviceCallback.fail(url, context.getString(R.string.parse_error));
                        }
                    } else {
                        serviceCallback.fail(url, context.getString(R.string.server_error));
                    }

                } catch (Exception e) {
                    serviceCallback.fail(url, context.getString(R.string.parse_error));
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                if (progressDialog != null) {
                    // Only a failure the user did not cancel with Back is reported; the field
                    // holds the latest dialog, which is not null once a request has started.
                    if (!progressDialog.isCanceled()) {
                        progressDialog.dismiss();
                        serviceCallback.fail(url, context.getString(R.string.internet_error));
                    }
                }
            }
        });
    }

    /**
     * Handles the endpoints that take Object maps and follows the same flow as callService, with
     * three differences: the status true is accepted beside ok, the response handler has no
     * try/catch so an exception there is not turned into fail, and startTime is not updated.
     */
    public void callServiceObject(final Context context, final APIServices.ServiceType serviceType,
                                  HashMap<String, Object> body, final ServiceCallback serviceCallback) {

        switch (serviceType) {
            case PRODUCT_LIST:
                serviceCall = getAPIService().productlist(body);
                break;
            case CATALOGUE_LIST:
                serviceCall = getAPIService().catalogueList(body);
                break;
            case DEALER_LOCATER:
                serviceCall = getAPIService().dealerLocater(body);
                break;

            case UPDATE_PROFILE:
                serviceCall = getAPIService().updateprofile(body);
                break;

            case TVC:
                serviceCall = getAPIService().tvc(body);
                break;
            case PRODUCT_DETAIL:
                serviceCall = getAPIService().productInfo(body);
                break;

            default:
                return;
        }

        final String url = serviceCall.request().url().url().toString();
        Utilities.ShowMessages(serviceCall.request().body().toString());
        Utilities.ShowMessages(url);


        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(canCancel);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (canCancel) {
                        progressDialog.setCanceled(true);
                        progressDialog.dismiss();
                        serviceCall.cancel();
                        serviceCallback.cancel();
                    }
                }
                return false;
            }
        });
        if (!isAsync)
            progressDialog.show();
        serviceCall.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                if (progressDialog != null)
                    progressDialog.cancel();

                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null) {


                        // Either status passes in any letter case, e.g. TRUE with data reports
                        // success, but true with null data reports fail with getMsg().
                        if ((response.body().getStatus().equalsIgnoreCase("ok") ||
                                response.body().getStatus().equalsIgnoreCase("true")) && response.body().getData() != null) {
                            serviceCallback.success(url, getObject(response.body().getData()), "");
                        } else {
                            serviceCallback.fail(url, response.body().getMsg());
                        }
                    } else {
                        serviceCallback.fail(url, context.getString(R.string.parse_error));
                    }
                } else {
                    serviceCallback.fail(url, context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                if (progressDialog != null) {
                    if (!progressDialog.isCanceled()) {
                        progressDialog.dismiss();
                        serviceCallback.fail(url, context.getString(R.string.internet_error));

                    }
                }
            }
        });
    }

    /**
     * Sends the request already held in serviceCall, which must be set before this runs since it
     * is read on the first line; the dialog is always shown and always cancelable, and
     * cancellation is reported through the cancel listener below.
     */
    public void callServiceWithFile(final Context context,
                                    final APIServices.ServiceType serviceType,
                                    HashMap<String, String> body,
                                    List<File> fileList, final ServiceCallback serviceCallback) {

        final String url = serviceCall.request().url().url().toString();
        serviceCall.request();
        Utilities.ShowMessages(url);


        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Runs when the dialog is cancelled by Back or by cancel(), stopping the network call and
        // telling the caller; onFailure then sees call.isCanceled() and does not report again.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                serviceCall.cancel();
                serviceCallback.cancel();
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        serviceCall.enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                // Dismissed, not cancelled, so the cancel listener does not report cancel().
                if (progressDialog != null)
                    progressDialog.dismiss();

                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null) {
                        // Unlike the other two methods, a non-ok status or null data still reports
                        // success, passing whatever data came back and the server's message as the
                        // third argument; fail is left for HTTP errors, a missing body and network
                        // failures. The data is passed on without getObject.
                        if (response.body().getStatus().equalsIgnoreCase("ok") && response.body().getData() != null) {
                            serviceCallback.success(url, response.body().getData(), "");
                        } else {
                            serviceCallback.success(url, response.body().getData(), response.body().getMsg());
                        }
                    } else {
                        serviceCallback.fail(url, context.getString(R.string.parse_error));
                    }
                } else {
                    serviceCallback.fail(url, context.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // A call the user cancelled has already reported cancel().
                if (!call.isCanceled())
                    serviceCallback.fail(url, context.getString(R.string.internet_error));
            }
        });
    }

    /**
     * Reshapes parsed response data into org.json types by writing it back to JSON with Gson,
     * keeping null fields. An ArrayList becomes a List of one JSONObject per element, a value that
     * serializes to a JSON object becomes a JSONObject, and anything else becomes its JSON text
     * with every double quote removed, e.g. the string abc serializes with surrounding quotes and
     * is returned as abc. A null input returns null.
     */
    public Object getObject(Object response) {
        Object lastConverted = new Object();
        if (response == null) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(response);
            if (response instanceof ArrayList) {
                List<Object> arrayList = new ArrayList<>();
                // Each element must serialize to a JSON object; an element that is a string or
                // number makes JSONObject throw, and the method then returns lastConverted, which
                // is the last element converted before the failure or a bare Object when the first
                // one fails.
                for (Object object : (ArrayList<?>) response) {
                    JSONObject jsonObject = new JSONObject(gson.toJson(object));
                    arrayList.add(jsonObject);
                    lastConverted = jsonObject;
                }
                return arrayList;
            } else {
                if (json.startsWith("{")) {
                    return new JSONObject(json);
                }
                return json.replaceAll("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception inside the try.
        return lastConverted;
    }

    /**
     * Appends one line of the form url : seconds to ResponseTime.txt in a folder under external
     * storage; responseTime is taken in milliseconds and integer-divided, so 2500 is written as 2.
     * An IOException is printed and otherwise ignored.
     */
    public void saveLog(String url, long responseTime) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "CelloLog");
            if (!root.exists()) {
                root.mkdirs(); // this will create folder.
            }
            File filepath = new File(root, "ResponseTime.txt");  // file path to save
            // The true flag appends to the file instead of truncating it.
            FileWriter writer = new FileWriter(filepath, true);
            writer.append(url + " : " + (responseTime / 1000) + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
