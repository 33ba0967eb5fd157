/*
 * Exposes Kakao login, token, scope and user APIs to the JS side. Most entry points call a
 * UserApiClient method with a callback that collects string arguments and passes them to
 * JSCallback.invokeMethod under a KakaoLogin.on… name. The arguments keep one shape: on error, a
 * single escaped message; on success, the string "null" followed by a JSON value, or no arguments
 * at all for calls that return no data. The toJSONObject overloads turn SDK models into JSON,
 * using putFieldToJson so that null values become JSON null, and getSerializedName for enum
 * fields.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.KakaoSdkError;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.Scope;
import com.kakao.sdk.user.model.ScopeInfo;
import com.kakao.sdk.user.model.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoLogin {
    private static String TAG = "KakaoLogin";

    /**
     * Context for the login calls and the KakaoTalk availability check; it is never assigned in
     * this class.
     */
    public static AppActivity myActivity;

    /**
     * Serializes the four token fields for onLogin and onLoginWithNewScopes; a null field becomes
     * JSON null instead of being left out.
     */
    private static JSONObject toJSONObject(OAuthToken token) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "accessToken", token.getAccessToken());
        putFieldToJson(object, "accessTokenExpiresAt", token.getAccessTokenExpiresAt());
        putFieldToJson(object, "refreshToken", token.getRefreshToken());
        putFieldToJson(object, "refreshTokenExpiresAt", token.getRefreshTokenExpiresAt());
        return object;
    }

    /**
     * Used for onAccessTokenInfo; expiresIn is stored as the SDK returns it, with no unit
     * conversion here.
     */
    private static JSONObject toJSONObject(AccessTokenInfo info) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", info.getId());
        putFieldToJson(object, "appId", info.getAppId());
        putFieldToJson(object, "expiresIn", info.getExpiresIn());
        return object;
    }

    /**
     * Each scope becomes its own object in the scopes array, in the SDK's order; any field the SDK
     * leaves null appears as JSON null.
     */
    private static JSONObject toJSONObject(ScopeInfo scopeInfo) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", scopeInfo.getId());

        JSONArray scopes = new JSONArray();
        for (Scope scope : scopeInfo.getScopes()) {
            JSONObject scopeObject = new JSONObject();
            putFieldToJson(scopeObject, "id", scope.getId());
            putFieldToJson(scopeObject, "displayName", scope.getDisplayName());
            putFieldToJson(scopeObject, "type", scope.getType());
            putFieldToJson(scopeObject, "using", scope.getUsing());
            putFieldToJson(scopeObject, "delegated", scope.getDelegated());
            putFieldToJson(scopeObject, "agreed", scope.getAgreed());
            putFieldToJson(scopeObject, "revocable", scope.getRevocable());
            scopes.put(scopeObject);
        }
        putFieldToJson(object, "scopes", scopes);

        return object;
    }

    /**
     * Unlike null scalar fields, a null account or profile leaves its key out entirely, so JS sees
     * no "account" key instead of a null value.
     */
    private static JSONObject toJSONObject(User user) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", user.getId());

        Account account = user.getKakaoAccount();
        if (account != null) {
            JSONObject accountObject = new JSONObject();

            Profile profile = account.getProfile();
            if (profile != null) {
                JSONObject profileObject = new JSONObject();
                putFieldToJson(profileObject, "nickname", profile.getNickname());
                putFieldToJson(profileObject, "profileImageUrl", profile.getProfileImageUrl());
                putFieldToJson(profileObject, "thumbnailImageUrl", profile.getThumbnailImageUrl());
                putFieldToJson(profileObject, "isDefaultImage", profile.isDefaultImage());
                putFieldToJson(accountObject, "profile", profileObject);

            }

            putFieldToJson(accountObject, "emailNeedsAgreement", account.getEmailNeedsAgreement());
            putFieldToJson(accountObject, "email", account.getEmail());
            putFieldToJson(accountObject, "isEmailValid", account.isEmailValid());
            putFieldToJson(accountObject, "isEmailVerified", account.isEmailVerified());

            putFieldToJson(accountObject, "phoneNumberNeedsAgreement", account.getPhoneNumberNeedsAgreement());
            putFieldToJson(accountObject, "phoneNumber", account.getPhoneNumber());

            putFieldToJson(accountObject, "nameNeedsAgreement", account.getNameNeedsAgreement());
            putFieldToJson(accountObject, "name", account.getName());
            
            putFieldToJson(accountObject, "ageRangeNeedsAgreement", account.getAgeRangeNeedsAgreement());
            // Enum values go through getSerializedName, so JS gets the @SerializedName text rather
            // than the Java constant name, or null when there is none.
            putFieldToJson(accountObject, "ageRange", getSerializedName(account.getAgeRange()));

            putFieldToJson(accountObject, "birthYearNeedsAgreement", account.getBirthyearNeedsAgreement());
            putFieldToJson(accountObject, "birthYear", account.getBirthyear());

            putFieldToJson(accountObject, "birthdayNeedsAgreement", account.getBirthdayNeedsAgreement());
            putFieldToJson(accountObject, "birthday", account.getBirthday());
            putFieldToJson(accountObject, "birthdayType", getSerializedName(account.getBirthdayType()));

            putFieldToJson(accountObject, "genderNeedsAgreement", account.getGenderNeedsAgreement());
            putFieldToJson(accountObject, "gender", getSerializedName(account.getGender()));

            putFieldToJson(accountObject, "legalNameNeedsAgreement", account.getLegalNameNeedsAgreement());
            putFieldToJson(accountObject, "legalName", account.getLegalName());

            putFieldToJson(accountObject, "legalBirthDateNeedsAgreement", account.getLegalBirthDateNeedsAgreement());
            putFieldToJson(accountObject, "legalBirthDate", account.getLegalBirthDate());

            putFieldToJson(accountObject, "legalGenderNeedsAgreement", account.getLegalGenderNeedsAgreement());
            putFieldToJson(accountObject, "legalGender", getSerializedName(account.getLegalGender()));

            putFieldToJson(accountObject, "isKoreanNeedsAgreement", account.isKoreanNeedsAgreement());
            putFieldToJson(accountObject, "isKorean", account.isKorean());

            putFieldToJson(object, "account", accountObject);
        }

        // Dates become whole seconds by integer division, so 5999 ms gives 5; a missing date gives
        // 0, not null.
        putFieldToJson(object, "connectedAt", (user.getConnectedAt() != null) ? user.getConnectedAt().getTime() / DateUtils.SECOND_IN_MILLIS : 0);
        putFieldToJson(object, "hasSignedUp", user.getHasSignedUp());
        putFieldToJson(object, "synchedAt", (user.getSynchedAt() != null) ? user.getSynchedAt().getTime() / DateUtils.SECOND_IN_MILLIS : 0);

        Map<String, String> properties = user.getProperties();
        // A null map gives "properties": null, while an empty map gives an empty object.
        JSONObject propertyObject = null;
        if (properties != null) {
            propertyObject = new JSONObject();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                putFieldToJson(propertyObject, entry.getKey(), entry.getValue());
            }
        }
        putFieldToJson(object, "properties", propertyObject);

        return object;
    }

    
    /**
     * JSONObject.put with a null value removes the key, so null is replaced by JSONObject.NULL to
     * keep the key with a null value. On a JSONException the stack trace is printed and the field
     * is left out.
     */
    private static void putFieldToJson(JSONObject object, String field, Object value) {
        try {
            object.put(field, (value != null) ? value : JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getSerializedName(Enum<?> enumValue) {
        if (enumValue == null) {
            return null;
        }
        
        try {
            Field field = enumValue.getClass().getField(enumValue.name());
            SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
            
            if (serializedNameAnnotation == null) {
                return null;
            }
            
            return serializedNameAnnotation.value();
        } catch (NoSuchFieldException e) {
            return null;
        }
    }


    /**
     * Parses a flat JSON object into string pairs for updateProfile, reading each value with
     * getString. Invalid JSON returns null instead of an empty map, and updateProfile passes that
     * null on unchanged.
     */
    private static HashMap<String, String> jsonStringToMap(String jsonString) {
        HashMap<String, String> map = null;
        try {
            JSONObject eventData = new JSONObject(jsonString);
            map = new HashMap<>();
            Iterator<String> keys = eventData.keys();
            for (; keys.hasNext();) {
                String key = keys.next();
                map.put(key, eventData.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse event data: " + jsonString);
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * When no token is stored, it reports ["null","false"] at once with no SDK request. When a
     * token is stored, accessTokenInfo checks it, and success reports ["null","true"].
     */
    static void checkToken() {
        if (AuthApiClient.getInstance().hasToken()) {
            UserApiClient.getInstance().accessTokenInfo(new Function2<AccessTokenInfo, Throwable, Unit>() {
                @Override
                public Unit invoke(AccessTokenInfo accessTokenInfo, Throwable error) {
                    ArrayList<String> arguments = new ArrayList<>();
                    if (error != null) {
                        // A KakaoSdkError whose isInvalidTokenError() is true is reported like a missing token, with
                        // no error. Other errors send only the message, with no second argument.
                        if (error instanceof KakaoSdkError && ((KakaoSdkError) error).isInvalidTokenError()) {
                            arguments.add("null");
                            arguments.add("false");
                        } else {
                            arguments.add(JSCallback.escapeString(error.getLocalizedMessage()));
                        }
                    } else {
                        arguments.add("null");
                        arguments.add("true");
                    }

                    JSCallback.invokeMethod("KakaoLogin.onCheckToken", arguments);
                    return null;
                }
            });
        } else {
            ArrayList<String> arguments = new ArrayList<>();
            arguments.add("null");
            arguments.add("false");

            JSCallback.invokeMethod("KakaoLogin.onCheckToken", arguments);
        }
    }

    /**
     * Both login paths share one callback, so JS gets the same onLogin shape either way: an
     * escaped message on failure, or "null" and the token JSON on success.
     */
    static void login(boolean useKakaoAccount) throws PackageManager.NameNotFoundException {
        Function2<OAuthToken, Throwable, Unit> callback = new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken token, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(token).toString());
                }
                JSCallback.invokeMethod("KakaoLogin.onLogin", arguments);
                return null;
            }
        };

        if (useKakaoAccount) {
            UserApiClient.getInstance().loginWithKakaoAccount(myActivity, callback);
        } else {
            UserApiClient.getInstance().loginWithKakaoTalk(myActivity, callback);
        }
    }

    /**
     * Returns its answer directly instead of through JSCallback.
     */
    static boolean isKakaoTalkLoginAvailable() throws PackageManager.NameNotFoundException {
        return UserApiClient.getInstance().isKakaoTalkLoginAvailable(myActivity);
    }

    /**
     * Scope ids come as one comma-separated string, so "a,b" gives [a, b]; nothing is trimmed, so
     * spaces become part of an id.
     */
    static void loginWithNewScopes(String scopesString) {
        Function2<OAuthToken, Throwable, Unit> callback = new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken token, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(token).toString());
                }
                JSCallback.invokeMethod("KakaoLogin.onLoginWithNewScopes", arguments);
                return null;
            }
        };
        List<String> scopes = Arrays.asList(scopesString.split(","));
        UserApiClient.getInstance().loginWithNewScopes(myActivity, scopes, null, callback);
    }

    /**
     * On success the argument list stays empty, so JS tells success from failure by the argument
     * count.
     */
    static void logout() {
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                }
                JSCallback.invokeMethod("KakaoLogin.onLogout", arguments);
                return null;
            }
        });
    }
    
    /**
     * Profile properties arrive as JSON object text; see jsonStringToMap for what happens to
     * malformed input. As with logout, success sends no arguments.
     */
    static void updateProfile(String propertiesString) {
        HashMap<String, String> properties = jsonStringToMap(propertiesString);
        UserApiClient.getInstance().updateProfile(properties, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                }
                JSCallback.invokeMethod("KakaoLogin.onUpdateProfile", arguments);
                return null;
            }
        });
    }

    /**
     * Fetches the current user and sends toJSONObject(user) to onUserInfo.
     */
    static void getUserInfo() {
        UserApiClient.getInstance().me(new Function2<User, Throwable, Unit>() {
            @Override
            public Unit invoke(User user, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(user).toString());
                }
                JSCallback.invokeMethod("KakaoLogin.onUserInfo", arguments);
                return null;
            }
        });
    }

    /**
     * Unlike checkToken, every error here, including an invalid token, is sent as a message.
     */
    static void getAccessTokenInfo() {
        UserApiClient.getInstance().accessTokenInfo(new Function2<AccessTokenInfo, Throwable, Unit>() {
            @Override
            public Unit invoke(AccessTokenInfo accessTokenInfo, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(accessTokenInfo).toString());
                }

                JSCallback.invokeMethod("KakaoLogin.onAccessTokenInfo", arguments);
                return null;
            }         
        });
    }
    /**
     * Reports scope information through onScopeInfo, in the same JSON form that revokeScopes uses.
     */
    static void getScopeInfo() {
        UserApiClient.getInstance().scopes(null, new Function2<ScopeInfo, Throwable, Unit>() {
            @Override
            public Unit invoke(ScopeInfo scopeInfo, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(scopeInfo).toString());
                }
                JSCallback.invokeMethod("KakaoLogin.onScopeInfo", arguments);
                return null;
            }
        });
    }

    /**
     * Splits the comma-separated scope ids the same way loginWithNewScopes does, and sends back
     * the ScopeInfo the SDK returns.
     */
    static void revokeScopes(String scopesString) {
        List<String> scopes = Arrays.asList(scopesString.split(","));
        UserApiClient.getInstance().revokeScopes(scopes, new Function2<ScopeInfo, Throwable, Unit>() {
            @Override
            public Unit invoke(ScopeInfo scopeInfo, Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } else {
                    arguments.add("null");
                    arguments.add(toJSONObject(scopeInfo).toString());
                }

                JSCallback.invokeMethod("KakaoLogin.onRevokeScopes", arguments);
                return null;
            }
        });
    }

    /**
     * As with logout, success sends an empty argument list to onUnlink.
     */
    static void unlink() {
        UserApiClient.getInstance().unlink(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                ArrayList<String> arguments = new ArrayList<>();
                if (error != null) {
                    arguments.add(JSCallback.escapeString(error.getMessage()));
                } 
                JSCallback.invokeMethod("KakaoLogin.onUnlink", arguments);
                return null;
            }
        });
    }
}
