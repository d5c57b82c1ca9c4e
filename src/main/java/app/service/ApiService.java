/*
 * Wraps each backend endpoint in a method that builds a path and fetches the current execution
 * Context with Context.getCurrentContext(). It then POSTs the given request through a fresh
 * RestClient and returns the response parsed into the class passed as the fifth argument. Every
 * request method here sends POST, even for fetches, and none catches anything, so any exception
 * from RestClient reaches the caller. createUserSession is the only method that writes shared
 * state: it stores a User on the current context, the same call the request methods use to get the
 * context they hand to RestClient.
 */
package app.service;

import android.app.Activity;

import app.service.http.RestClient;

import com.zallafen.insurance.common.data.Context;
import com.zallafen.insurance.common.data.User;
import com.zallafen.insurance.common.request.CreateEditPlayListRequest;
import com.zallafen.insurance.common.request.CreateEditProfileRequest;
import com.zallafen.insurance.common.request.ForgotPasswordRequest;
import com.zallafen.insurance.common.request.RegisterUserRequest;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;
import com.zallafen.insurance.common.response.ApplicationServiceResponse;
import com.zallafen.insurance.common.response.DeleteProfileResponse;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.GetProfileThemedPlayListServiceResponse;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;
import com.zallafen.insurance.common.response.SaveProfileResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

public class ApiService {

    /**
     * Profile id and video id become path segments in that order. For (12, "v9") the path is
     * /video/addVideoToFavorites/12/v9. The video id is appended exactly as given, with no
     * encoding.
     */
    public ServiceResponse addVideoToFavorites(ServiceRequest serviceRequest, int profileId, String videoId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/video/addVideoToFavorites/" + profileId + "/" + videoId;
        Context executionContext = Context.getCurrentContext();

        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest, ServiceResponse.class, false, activity);

        return serviceResponse;
    }

    /**
     * Posts to /user/login and parses the reply as AgentLoginServiceResponse, the same type
     * register returns.
     */
    public AgentLoginServiceResponse login(ServiceRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/login";
        Context executionContext = Context.getCurrentContext();

        AgentLoginServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest, AgentLoginServiceResponse.class, false, activity);

        return serviceResponse;
    }
    /**
     * Unlike the other methods, here the caller supplies the path and a plain android Context
     * instead of an Activity. The sixth argument is true, and the reply is parsed as
     * ApplicationServiceResponse.
     */
    public ApplicationServiceResponse post(ServiceRequest serviceRequest, android.content.Context context, String url)
            throws Exception {
        RestClient restClient = new RestClient();
        Context executionContext = Context.getCurrentContext();
        ApplicationServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest, ApplicationServiceResponse.class, true,
                context);

        return serviceResponse;
    }

    /**
     * Makes no network call. It builds a User from the three values, sets it as the current user
     * on the shared context, and returns that same object. The password is stored exactly as
     * passed in.
     */
    public User createUserSession(final String userName, final String encryptedPassword, final String token) {
        User user = new User();
        user.setUserName(userName);
        user.setEncryptedPassword(encryptedPassword);
        user.setToken(token);
        Context.getCurrentContext().setCurrentUser(user);
        return user;
    }

    /**
     * This method and the next three pass true as the sixth argument to sendRequest, while login
     * and the profile and video calls pass false.
     */
    public ServiceResponse changePassword(ForgotPasswordRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/changepassword";
        Context executionContext = Context.getCurrentContext();

        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, true, activity);

        return serviceResponse;
    }

    /**
     * Shares the ForgotPasswordRequest type with changePassword and validateVerificationCode; only
     * the path differs among the three.
     */
    public ServiceResponse forgotPassword(ForgotPasswordRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/forgotpassword";
        Context executionContext = Context.getCurrentContext();

        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, true, activity);

        return serviceResponse;
    }

    /**
     * Posts a RegisterUserRequest to /user/register and reads the reply with the same response
     * class that login uses.
     */
    public AgentLoginServiceResponse register(RegisterUserRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/register";
        Context executionContext = Context.getCurrentContext();

        AgentLoginServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                AgentLoginServiceResponse.class, true, activity);

        return serviceResponse;
    }

    public ServiceResponse validateVerificationCode(ForgotPasswordRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/validateverificationcode";
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, true, activity);
        return serviceResponse;
    }

    /**
     * Parses the reply as GetProfilePlayListServiceResponse, the type getPlayListForProfile also
     * returns. The path has no profile segment, so any profile details travel only in the request
     * object.
     */
    public GetProfilePlayListServiceResponse createEditPlayList(CreateEditPlayListRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/createEditPlayList";
        Context executionContext = Context.getCurrentContext();
        GetProfilePlayListServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                GetProfilePlayListServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * The int id is appended as decimal text; for example, 5 gives /user/deleteProfileinfo/5.
     */
    public DeleteProfileResponse deleteProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/deleteProfileinfo/" + profileId;
        Context executionContext = Context.getCurrentContext();
        DeleteProfileResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                DeleteProfileResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Posts to the same /user/setUpPin/ path as setPinForProfile, but this version takes the
     * profile id as a String and appends it unchanged, so a null id appends the text null.
     */
    public ServiceResponse setPin(ServiceRequest serviceRequest, String profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/setUpPin/" + profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * The path is /video/getAllMyFavoriteVideos/ followed by the profile id. The reply is parsed
     * as ProfileBasedVideoResponse, the same type getVideosForProfile returns.
     */
    public ProfileBasedVideoResponse getFavoriteVideos(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/video/getAllMyFavoriteVideos/" + profileId;
        Context executionContext = Context.getCurrentContext();
        ProfileBasedVideoResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ProfileBasedVideoResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Fetches the ordinary playlist for a profile. The themed variant below uses a different path
     * and its own response class.
     */
    public GetProfilePlayListServiceResponse getPlayListForProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/getPlayListBasedOnProfile/" + profileId;
        Context executionContext = Context.getCurrentContext();
        GetProfilePlayListServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                GetProfilePlayListServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Same shape as getPlayListForProfile, but it targets the themed path and parses into
     * GetProfileThemedPlayListServiceResponse.
     */
    public GetProfileThemedPlayListServiceResponse getThemedPlayListForProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/getThemedPlayListBasedOnProfile/" + profileId;
        Context executionContext = Context.getCurrentContext();
        GetProfileThemedPlayListServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                GetProfileThemedPlayListServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Path /user/getVideosBasedOnProfile/ followed by the id. It sits under /user/ while the
     * favourites calls use /video/.
     */
    public ProfileBasedVideoResponse getVideosForProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/getVideosBasedOnProfile/" + profileId;
        Context executionContext = Context.getCurrentContext();
        ProfileBasedVideoResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ProfileBasedVideoResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Logout only sends the POST. It does not clear the User that createUserSession placed on the
     * current context.
     */
    public ServiceResponse logout(ServiceRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/logout";
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Mirrors addVideoToFavorites, with profile id then video id as path segments; for (12, "v9")
     * it posts to /video/removeVideoFromFavorites/12/v9.
     */
    public ServiceResponse removeVideoFromFavorites(ServiceRequest serviceRequest, int profileId, String videoId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/video/removeVideoFromFavorites/" + profileId + "/" + videoId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);

        return serviceResponse;
    }

    /**
     * The path carries no id segment, so anything about the profile being saved travels only in
     * the CreateEditProfileRequest.
     */
    public SaveProfileResponse saveProfile(CreateEditProfileRequest serviceRequest, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/profileinfo";
        Context executionContext = Context.getCurrentContext();
        SaveProfileResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                SaveProfileResponse.class, false, activity);
        return serviceResponse;
    }

    /**
     * Takes the profile id as a String and appends it unchanged after /user/turnOffHD/.
     */
    public ServiceResponse turnOffHd(ServiceRequest serviceRequest, String profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/turnOffHD/" + profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * The int-id counterpart of setPin, building the same /user/setUpPin/ path from the decimal
     * text of profileId.
     */
    public ServiceResponse setPinForProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/setUpPin/" + profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * The order is reversed from the favourites calls, video id first and then profile id, so
     * ("v9", "12") posts to /video/updateVideoPlayCount/v9/12.
     */
    public ServiceResponse updateVideoPlayCount(ServiceRequest serviceRequest, String videoId, String profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/video/updateVideoPlayCount/" + videoId+"/" +profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * Appends the int profile id to /user/validateProfile/ and returns the plain ServiceResponse.
     */
    public ServiceResponse validateProfile(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/validateProfile/"+profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }
    /**
     * The VerifyPIN segment keeps its capitals as written, unlike the camel-case segments of the
     * other /user/ paths.
     */
    public ServiceResponse verifyPin(ServiceRequest serviceRequest, int profileId, Activity activity)
            throws Exception {
        RestClient restClient = new RestClient();
        String url = "/user/VerifyPIN/"+profileId;
        Context executionContext = Context.getCurrentContext();
        ServiceResponse serviceResponse = restClient.sendRequest(executionContext, url, "POST", serviceRequest,
                ServiceResponse.class, false, activity);
        return serviceResponse;
    }

}
