package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.PlayList;
import com.zallafen.insurance.common.data.UserInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.data.VideoSummary;
import com.zallafen.insurance.common.request.CreateEditPlayListRequest;
import com.zallafen.insurance.common.request.CreateEditProfileRequest;
import com.zallafen.insurance.common.request.ForgotPasswordRequest;
import com.zallafen.insurance.common.request.RegisterUserRequest;
import com.zallafen.insurance.common.response.AgentLoginServiceResponse;
import com.zallafen.insurance.common.response.ApplicationServiceResponse;
import com.zallafen.insurance.common.response.DeleteProfileResponse;
import com.zallafen.insurance.common.response.GetProfilePlayListServiceResponse;
import com.zallafen.insurance.common.response.GetProfileThemedPlayListServiceResponse;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;
import com.zallafen.insurance.common.response.SaveProfileResponse;
import com.zallafen.insurance.common.response.ServiceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server: HTTPS on localhost with a self-signed certificate made
 * at start, JSON in and out by the app's own request and response classes, all state in memory.
 * Accounts, tokens, profiles, the PIN, favourites, playlists, reset codes and play counts are
 * kept per account; the age groups, videos and themed playlists come from catalogue.json.
 */
public class BackendServer {

    static final String MAX_PIN_ATTEMPTS_MESSAGE = "Maximum number of attempts for wrong pin has been exceeded, try to reset the PIN.";
    static final int MAX_PIN_ATTEMPTS = 3;

    static class Catalogue {
        String termsAndConditions;
        String privacyPolicy;
        List<AgeGroupInfo> ageGroups;
        /** One entry per age group; its videos are categories, their videos sub-categories or videos. */
        ArrayList<VideoSummary> videos;
        /** Age groups with their themed playlists; a playlist's videos name only their videosId. */
        List<AgeGroupInfo> themedPlayLists;
    }

    static class Account {
        UserInfo info = new UserInfo();
        String pin;
        int wrongPins;
        String resetCode;
        boolean resetVerified;
        final Map<Integer, Set<String>> favorites = new HashMap<>();
        final Map<Integer, ArrayList<PlayList>> playLists = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Catalogue catalogue;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> playCounts = new HashMap<>();
    private int nextId = 1;
    private HttpsServer server;
    private KeyStore keyStore;

    public BackendServer(File catalogueFile) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(catalogueFile), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(reader, Catalogue.class);
        }
    }

    /** Starts serving on localhost at the port; the certificate is made fresh with keytool. */
    public void start(int port) throws Exception {
        File dir = Files.createTempDirectory("backend").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "backend", "-keypass", "backend").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool could not make the server certificate");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "backend".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The certificate a client has to trust. */
    public java.security.cert.Certificate certificate() throws Exception {
        return keyStore.getCertificate("backend");
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object response;
            synchronized (this) {
                response = route(exchange, exchange.getRequestURI().getPath(), body);
            }
            byte[] out = response == null ? new byte[0] : gson.toJson(response).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(response == null ? 401 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Answers the call; null means 401. */
    private Object route(HttpExchange exchange, String path, String body) {
        String[] parts = path.split("/");
        String call = parts.length > 2 ? "/" + parts[1] + "/" + parts[2] : path;
        switch (call) {
            case "/user/applicationlaunch":
                ApplicationServiceResponse launch = ok(new ApplicationServiceResponse());
                launch.setAgeGroups(catalogue.ageGroups);
                launch.setTermsAndConditions(catalogue.termsAndConditions);
                launch.setPrivacyPolicy(catalogue.privacyPolicy);
                return launch;
            case "/user/register":
                return register(gson.fromJson(body, RegisterUserRequest.class));
            case "/user/login":
                return login(exchange.getRequestHeaders().getFirst("Authorization"));
            case "/user/forgotpassword":
                return forgotPassword(gson.fromJson(body, ForgotPasswordRequest.class));
            case "/user/validateverificationcode":
                return validateCode(gson.fromJson(body, ForgotPasswordRequest.class));
            case "/user/changepassword":
                return changePassword(gson.fromJson(body, ForgotPasswordRequest.class));
            default:
        }
        String token = token(exchange.getRequestHeaders().getFirst("SecurityToken"));
        if (token == null) {
            return null;
        }
        Account account = accounts.get(tokens.get(token));
        String arg = parts.length > 3 ? parts[3] : "";
        switch (call) {
            case "/user/logout":
                tokens.remove(token);
                return ok(new ServiceResponse());
            case "/user/profileinfo":
                return saveProfile(account, gson.fromJson(body, CreateEditProfileRequest.class).getProfileInfo());
            case "/user/deleteProfileinfo":
                return deleteProfile(account, arg);
            case "/user/validateProfile":
                return profile(account, arg) == null ? failed(new ServiceResponse(), "This profile is not yours.") : ok(new ServiceResponse());
            case "/user/setUpPin":
                return setPin(account, arg);
            case "/user/VerifyPIN":
                return verifyPin(account, arg);
            case "/user/turnOffHD":
                account.info.setTurnOnHD("1".equals(arg));
                return ok(new ServiceResponse());
            case "/user/getVideosBasedOnProfile":
                return profileVideos(account, arg, false);
            case "/video/getAllMyFavoriteVideos":
                return profileVideos(account, arg, true);
            case "/video/addVideoToFavorites":
            case "/video/removeVideoFromFavorites":
                return favorite(account, arg, parts.length > 4 ? parts[4] : "", call.contains("add"));
            case "/video/updateVideoPlayCount":
                if (find(catalogue.videos, arg) == null || profile(account, parts.length > 4 ? parts[4] : "") == null) {
                    return failed(new ServiceResponse(), "Unknown video or profile.");
                }
                playCounts.merge(arg, 1, Integer::sum);
                return ok(new ServiceResponse());
            case "/user/getPlayListBasedOnProfile":
                return playLists(account, arg);
            case "/user/createEditPlayList":
                return savePlayList(account, gson.fromJson(body, CreateEditPlayListRequest.class).getPlayList());
            case "/user/getThemedPlayListBasedOnProfile":
                return themedPlayLists(account, arg);
            default:
                return failed(new ServiceResponse(), "Unknown service " + path);
        }
    }

    /** How often a video was reported played. */
    public synchronized int playCount(String videosId) {
        return playCounts.getOrDefault(videosId, 0);
    }

    /** The last reset code "sent" to the email, as the log shows it. */
    public synchronized String resetCode(String email) {
        Account account = accounts.get(email);
        return account == null ? null : account.resetCode;
    }

    /** The session token a SecurityToken header carries, when it is a live one of that email. */
    private String token(String securityToken) {
        if (securityToken == null) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(securityToken), StandardCharsets.UTF_8);
        int colon = decoded.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        String token = decoded.substring(colon + 1);
        String email = tokens.get(token);
        return email != null && email.equalsIgnoreCase(decoded.substring(0, colon)) ? token : null;
    }

    private Object register(RegisterUserRequest request) {
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        if (email.isEmpty() || request.getPassword() == null || request.getPassword().isEmpty()) {
            return failed(new AgentLoginServiceResponse(), "Email and password are required.");
        }
        if (accounts.containsKey(email)) {
            return failed(new AgentLoginServiceResponse(), "An account with this email already exists.");
        }
        Account account = new Account();
        account.info.setUserId(nextId++);
        account.info.setEmail(email);
        account.info.setUserName(email);
        account.info.setPassword(request.getPassword());
        account.info.setUserProfiles(new ArrayList<>());
        accounts.put(email, account);
        return session(account);
    }

    private Object login(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        Account account = colon < 0 ? null : accounts.get(decoded.substring(0, colon).trim().toLowerCase());
        if (account == null || !account.info.getPassword().equals(decoded.substring(colon + 1))) {
            return null;
        }
        return session(account);
    }

    private AgentLoginServiceResponse session(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.info.getEmail());
        AgentLoginServiceResponse response = ok(new AgentLoginServiceResponse());
        response.setToken(token);
        response.setGcpKey("backend-gcp-key-" + account.info.getUserId());
        response.setUserinfo(userInfo(account));
        response.setVideos(tree(catalogue.ageGroups, null));
        return response;
    }

    /** What the client sees of the account: never the password. */
    private UserInfo userInfo(Account account) {
        UserInfo info = gson.fromJson(gson.toJson(account.info), UserInfo.class);
        info.setPassword(null);
        return info;
    }

    private Object forgotPassword(ForgotPasswordRequest request) {
        Account account = request.getEmail() == null ? null : accounts.get(request.getEmail().trim().toLowerCase());
        if (account == null) {
            return failed(new ServiceResponse(), "No account is registered with this email.");
        }
        account.resetCode = String.format("%04d", random.nextInt(10000));
        account.resetVerified = false;
        System.out.println("backend: reset code for " + account.info.getEmail() + " is " + account.resetCode);
        return ok(new ServiceResponse());
    }

    private Object validateCode(ForgotPasswordRequest request) {
        Account account = request.getEmail() == null ? null : accounts.get(request.getEmail().trim().toLowerCase());
        if (account == null || account.resetCode == null || !account.resetCode.equals(request.getResetCode())) {
            return failed(new ServiceResponse(), "The reset code is not valid.");
        }
        account.resetVerified = true;
        return ok(new ServiceResponse());
    }

    private Object changePassword(ForgotPasswordRequest request) {
        Account account = request.getEmail() == null ? null : accounts.get(request.getEmail().trim().toLowerCase());
        if (account == null || !account.resetVerified) {
            return failed(new ServiceResponse(), "Validate the reset code first.");
        }
        if (request.getNewPassword() == null || request.getNewPassword().isEmpty()) {
            return failed(new ServiceResponse(), "A new password is required.");
        }
        account.info.setPassword(request.getNewPassword());
        account.resetCode = null;
        account.resetVerified = false;
        tokens.values().removeIf(account.info.getEmail()::equals);
        return ok(new ServiceResponse());
    }

    private UserProfileInfo profile(Account account, String id) {
        for (UserProfileInfo profile : account.info.getUserProfiles()) {
            if (String.valueOf(profile.getProfileId()).equals(id)) {
                return profile;
            }
        }
        return null;
    }

    private Object saveProfile(Account account, UserProfileInfo sent) {
        if (sent == null || sent.getProfileName() == null || sent.getProfileName().trim().isEmpty()) {
            return failed(new SaveProfileResponse(), "A profile needs a name.");
        }
        if (sent.getAgeGroups() == null || sent.getAgeGroups().isEmpty()) {
            return failed(new SaveProfileResponse(), "A profile needs at least one age group.");
        }
        UserProfileInfo profile = sent;
        if (sent.getProfileId() != 0) {
            profile = profile(account, String.valueOf(sent.getProfileId()));
            if (profile == null) {
                return failed(new SaveProfileResponse(), "This profile is not yours.");
            }
            profile.setProfileName(sent.getProfileName());
            profile.setAgeGroups(sent.getAgeGroups());
            profile.setProfilePicName(sent.getProfilePicName());
        } else {
            profile.setProfileId(nextId++);
            account.info.getUserProfiles().add(profile);
        }
        SaveProfileResponse response = ok(new SaveProfileResponse());
        response.setLastInsertedProfileId(profile.getProfileId());
        response.setUserProfiles(account.info.getUserProfiles());
        return response;
    }

    private Object deleteProfile(Account account, String id) {
        UserProfileInfo profile = profile(account, id);
        if (profile == null) {
            return failed(new DeleteProfileResponse(), "This profile is not yours.");
        }
        account.info.getUserProfiles().remove(profile);
        account.favorites.remove(profile.getProfileId());
        account.playLists.remove(profile.getProfileId());
        DeleteProfileResponse response = ok(new DeleteProfileResponse());
        response.setUserProfiles(account.info.getUserProfiles());
        return response;
    }

    private Object setPin(Account account, String pin) {
        if ("DISABLE_PASSCODE".equals(pin)) {
            account.pin = null;
        } else if (pin.matches("\\d{1,4}")) {
            account.pin = pin;
        } else {
            return failed(new ServiceResponse(), "A PIN has four digits.");
        }
        account.wrongPins = 0;
        account.info.setPasscodeExists(account.pin != null);
        return ok(new ServiceResponse());
    }

    private Object verifyPin(Account account, String pin) {
        if (account.pin != null && account.pin.equals(pin)) {
            account.wrongPins = 0;
            return ok(new ServiceResponse());
        }
        if (++account.wrongPins >= MAX_PIN_ATTEMPTS) {
            account.wrongPins = 0;
            return failed(new ServiceResponse(), MAX_PIN_ATTEMPTS_MESSAGE);
        }
        return failed(new ServiceResponse(), "Wrong PIN.");
    }

    private Object profileVideos(Account account, String id, boolean favoritesOnly) {
        UserProfileInfo profile = profile(account, id);
        if (profile == null) {
            return failed(new ProfileBasedVideoResponse(), "This profile is not yours.");
        }
        Set<String> favorites = account.favorites.getOrDefault(profile.getProfileId(), new HashSet<>());
        ArrayList<VideoSummary> videos = tree(profile.getAgeGroups(), favorites);
        if (favoritesOnly) {
            ArrayList<VideoSummary> all = new ArrayList<>();
            collect(videos, all);
            videos = new ArrayList<>();
            for (VideoSummary video : all) {
                if (video.isFavoriteVideo() && !videos.contains(video)) {
                    videos.add(video);
                }
            }
        }
        ProfileBasedVideoResponse response = ok(new ProfileBasedVideoResponse());
        response.setVideos(videos);
        return response;
    }

    private Object favorite(Account account, String profileId, String videosId, boolean add) {
        UserProfileInfo profile = profile(account, profileId);
        if (profile == null) {
            return failed(new ServiceResponse(), "This profile is not yours.");
        }
        if (find(catalogue.videos, videosId) == null) {
            return failed(new ServiceResponse(), "Unknown video.");
        }
        Set<String> favorites = account.favorites.computeIfAbsent(profile.getProfileId(), k -> new HashSet<>());
        if (add) {
            favorites.add(videosId);
        } else {
            favorites.remove(videosId);
        }
        return ok(new ServiceResponse());
    }

    private Object playLists(Account account, String profileId) {
        UserProfileInfo profile = profile(account, profileId);
        if (profile == null) {
            return failed(new GetProfilePlayListServiceResponse(), "This profile is not yours.");
        }
        GetProfilePlayListServiceResponse response = ok(new GetProfilePlayListServiceResponse());
        response.setPlayLists(account.playLists.computeIfAbsent(profile.getProfileId(), k -> new ArrayList<>()));
        return response;
    }

    private Object savePlayList(Account account, PlayList sent) {
        if (sent == null || sent.getPlayListName() == null || sent.getPlayListName().trim().isEmpty()) {
            return failed(new GetProfilePlayListServiceResponse(), "A playlist needs a name.");
        }
        UserProfileInfo profile = profile(account, String.valueOf(sent.getProfileID()));
        if (profile == null) {
            return failed(new GetProfilePlayListServiceResponse(), "This profile is not yours.");
        }
        ArrayList<PlayList> lists = account.playLists.computeIfAbsent(profile.getProfileId(), k -> new ArrayList<>());
        ArrayList<VideoSummary> videos = new ArrayList<>();
        if (sent.getPlayListVideos() != null) {
            for (VideoSummary video : sent.getPlayListVideos()) {
                VideoSummary known = find(catalogue.videos, video.getVideosId());
                if (known != null && !videos.contains(known)) {
                    videos.add(known);
                }
            }
        }
        PlayList list = null;
        for (PlayList existing : lists) {
            if (existing.getPlaylistID() == sent.getPlaylistID()) {
                list = existing;
            }
        }
        if (list == null) {
            if (sent.getPlaylistID() != 0) {
                return failed(new GetProfilePlayListServiceResponse(), "Unknown playlist.");
            }
            list = new PlayList();
            list.setPlaylistID(nextId++);
            list.setProfileID(profile.getProfileId());
            lists.add(list);
        }
        list.setPlayListName(sent.getPlayListName());
        list.setPlayListDescription(sent.getPlayListDescription());
        list.setPlayListVideos(videos);
        GetProfilePlayListServiceResponse response = ok(new GetProfilePlayListServiceResponse());
        response.setPlayLists(lists);
        return response;
    }

    private Object themedPlayLists(Account account, String profileId) {
        UserProfileInfo profile = profile(account, profileId);
        if (profile == null) {
            return failed(new GetProfileThemedPlayListServiceResponse(), "This profile is not yours.");
        }
        Set<String> favorites = account.favorites.getOrDefault(profile.getProfileId(), new HashSet<>());
        List<AgeGroupInfo> groups = new ArrayList<>();
        for (AgeGroupInfo ageGroup : catalogue.ageGroups) {
            if (!chosen(profile.getAgeGroups(), ageGroup.getGroupID())) {
                continue;
            }
            AgeGroupInfo group = gson.fromJson(gson.toJson(ageGroup), AgeGroupInfo.class);
            group.setPlayList(new ArrayList<>());
            for (AgeGroupInfo themed : catalogue.themedPlayLists) {
                if (themed.getGroupID().equals(group.getGroupID())) {
                    group = gson.fromJson(gson.toJson(themed), AgeGroupInfo.class);
                }
            }
            for (PlayList list : group.getPlayList()) {
                ArrayList<VideoSummary> videos = new ArrayList<>();
                for (VideoSummary named : list.getPlayListVideos()) {
                    VideoSummary video = gson.fromJson(gson.toJson(find(catalogue.videos, named.getVideosId())), VideoSummary.class);
                    video.setFavoriteVideo(favorites.contains(video.getVideosId()));
                    videos.add(video);
                }
                list.setPlayListVideos(videos);
            }
            groups.add(group);
        }
        GetProfileThemedPlayListServiceResponse response = ok(new GetProfileThemedPlayListServiceResponse());
        response.setAgeGroupPlayLists(groups);
        return response;
    }

    /** A copy of the catalogue's tree for the age groups, with favourite flags when given. */
    private ArrayList<VideoSummary> tree(List<AgeGroupInfo> groups, Set<String> favorites) {
        ArrayList<VideoSummary> result = new ArrayList<>();
        for (VideoSummary group : catalogue.videos) {
            if (groups != null && chosen(groups, group.getAgeGroup().getGroupID())) {
                result.add(gson.fromJson(gson.toJson(group), VideoSummary.class));
            }
        }
        ArrayList<VideoSummary> all = new ArrayList<>();
        collect(result, all);
        for (VideoSummary video : all) {
            video.setFavoriteVideo(favorites != null && favorites.contains(video.getVideosId()));
        }
        return result;
    }

    private static boolean chosen(List<AgeGroupInfo> groups, String groupId) {
        for (AgeGroupInfo group : groups) {
            if (group.getGroupID() != null && group.getGroupID().equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /** Every playable video below the nodes (categories and sub-categories are walked into). */
    private static void collect(List<VideoSummary> nodes, List<VideoSummary> into) {
        for (VideoSummary node : nodes) {
            if (node.getVideos() != null) {
                collect(node.getVideos(), into);
            } else if (node.getVideoId() != null) {
                into.add(node);
            }
        }
    }

    private static VideoSummary find(List<VideoSummary> nodes, String videosId) {
        List<VideoSummary> all = new ArrayList<>();
        collect(nodes, all);
        for (VideoSummary video : all) {
            if (video.getVideosId().equals(videosId)) {
                return video;
            }
        }
        return null;
    }

    private static <T extends ServiceResponse> T ok(T response) {
        response.setSuccess(true);
        return response;
    }

    private static <T extends ServiceResponse> T failed(T response, String message) {
        response.setSuccess(false);
        response.setErrorMessage(message);
        return response;
    }
}
