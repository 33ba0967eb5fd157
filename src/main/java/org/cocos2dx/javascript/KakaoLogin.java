package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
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

/**
 * Static bridge to the Kakao SDK. Each callback sends either a single escaped error message, or
 * "null" followed by a JSON result. logout, unlink and updateProfile send an empty list on
 * success. myActivity must be set before the login calls.
 */
public class KakaoLogin {
    private static String TAG = "KakaoLogin";

    public static AppActivity myActivity;

    /**
     * All four keys are always present, and a null value becomes JSON null.
     */
    private static JSONObject toJSONObject(OAuthToken token) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "accessToken", token.c());
        putFieldToJson(object, "accessTokenExpiresAt", token.d());
        putFieldToJson(object, "refreshToken", token.e());
        putFieldToJson(object, "refreshTokenExpiresAt", token.f());
        return object;
    }

    private static JSONObject toJSONObject(AccessTokenInfo info) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", info.c());
        putFieldToJson(object, "appId", info.a());
        putFieldToJson(object, "expiresIn", info.b());
        return object;
    }

    /**
     * "scopes" holds one object per entry, in the order the SDK returns them.
     */
    private static JSONObject toJSONObject(ScopeInfo scopeInfo) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", scopeInfo.a());

        JSONArray scopes = new JSONArray();
        for (Scope scope : scopeInfo.b()) {
            JSONObject scopeObject = new JSONObject();
            putFieldToJson(scopeObject, "id", scope.d());
            putFieldToJson(scopeObject, "displayName", scope.c());
            putFieldToJson(scopeObject, "type", scope.f());
            putFieldToJson(scopeObject, "using", scope.g());
            putFieldToJson(scopeObject, "delegated", scope.b());
            putFieldToJson(scopeObject, "agreed", scope.a());
            putFieldToJson(scopeObject, "revocable", scope.e());
            scopes.put(scopeObject);
        }
        putFieldToJson(object, "scopes", scopes);

        return object;
    }

    /**
     * If there is no account, the "account" key is absent altogether. A missing profile only omits
     * "profile" inside it.
     */
    private static JSONObject toJSONObject(User user) {
        JSONObject object = new JSONObject();
        putFieldToJson(object, "id", user.c());

        Account account = user.d();
        if (account != null) {
            JSONObject acc = new JSONObject();

            Profile profile = account.v();
            if (profile != null) {
                JSONObject p = new JSONObject();
                putFieldToJson(p, "nickname", profile.a());
                putFieldToJson(p, "profileImageUrl", profile.b());
                putFieldToJson(p, "thumbnailImageUrl", profile.c());
                putFieldToJson(p, "isDefaultImage", profile.d());
                putFieldToJson(acc, "profile", p);

            }

            putFieldToJson(acc, "emailNeedsAgreement", account.i());
            putFieldToJson(acc, "email", account.h());
            putFieldToJson(acc, "isEmailValid", account.w());
            putFieldToJson(acc, "isEmailVerified", account.x());

            putFieldToJson(acc, "phoneNumberNeedsAgreement", account.u());
            putFieldToJson(acc, "phoneNumber", account.t());

            putFieldToJson(acc, "nameNeedsAgreement", account.s());
            putFieldToJson(acc, "name", account.r());
            
            putFieldToJson(acc, "ageRangeNeedsAgreement", account.b());
            // Enum fields are sent as their @SerializedName string, not the Java constant name.
            putFieldToJson(acc, "ageRange", getSerializedName(account.a()));

            putFieldToJson(acc, "birthYearNeedsAgreement", account.g());
            putFieldToJson(acc, "birthYear", account.f());

            putFieldToJson(acc, "birthdayNeedsAgreement", account.d());
            putFieldToJson(acc, "birthday", account.c());
            putFieldToJson(acc, "birthdayType", getSerializedName(account.e()));

            putFieldToJson(acc, "genderNeedsAgreement", account.k());
            putFieldToJson(acc, "gender", getSerializedName(account.j()));

            putFieldToJson(acc, "legalNameNeedsAgreement", account.q());
            putFieldToJson(acc, "legalName", account.p());

            putFieldToJson(acc, "legalBirthDateNeedsAgreement", account.m());
            putFieldToJson(acc, "legalBirthDate", account.l());

            putFieldToJson(acc, "legalGenderNeedsAgreement", account.o());
            putFieldToJson(acc, "legalGender", getSerializedName(account.n()));

            putFieldToJson(acc, "isKoreanNeedsAgreement", account.z());
            putFieldToJson(acc, "isKorean", account.y());

            putFieldToJson(object, "account", acc);
        }

        // Dates become whole seconds since the epoch, for example 1234567 ms gives 1234. A missing
        // date gives 0, not null.
        putFieldToJson(object, "connectedAt", (user.a() != null) ? user.a().getTime() / 1000 : 0);
        putFieldToJson(object, "hasSignedUp", user.b());
        putFieldToJson(object, "synchedAt", (user.f() != null) ? user.f().getTime() / 1000 : 0);

        // Null properties give "properties": null, while an empty map gives {}.
        Map<String, String> properties = user.e();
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
     * Null is stored as JSONObject.NULL because org.json's put with a null value removes the key,
     * which would drop the field. A JSONException is only logged and leaves the field unset.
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
     * Every value is read with getString, so numbers and booleans become strings, for example
     * {"level": 3} gives "3". Returns null, not an empty map, when the text is not a JSON object.
     */
    private static HashMap<String, String> jsonStringToMap(String jsonString) {
        JSONObject eventData = null;
        HashMap<String, String> map = null;
        try {
            eventData = new JSONObject(jsonString);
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
     * Reports only validity, as the second argument "true" or "false".
     */
    static void checkToken() {
        // When this check is false, no request is made and "false" is sent at once.
        if (AuthApiClient.c().d()) {
            UserApiClient.e().c(new Function2<AccessTokenInfo, Throwable, Unit>() {
                @Override
                public Unit invoke(AccessTokenInfo accessTokenInfo, Throwable error) {
                    ArrayList<String> arguments = new ArrayList<>();
                    if (error != null) {
                        // A KakaoSdkError whose c() is true is reported like a missing token, with
                        // no error. Other errors send only the message, with no second argument.
                        if (error instanceof KakaoSdkError && ((KakaoSdkError) error).c()) {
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
     * The flag picks between two UserApiClient login calls, and both report to KakaoLogin.onLogin.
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
            UserApiClient.e().k(myActivity, callback);
        } else {
            UserApiClient.e().h(myActivity, callback);
        }
    }

    static boolean isKakaoTalkLoginAvailable() throws PackageManager.NameNotFoundException {
        return UserApiClient.e().f(myActivity);
    }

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
        // Scopes are split on commas without trimming, so "a, b" passes " b".
        List<String> scopes = Arrays.asList(scopesString.split(","));
        UserApiClient.e().m(myActivity, scopes, null, callback);
    }

    static void logout() {
        UserApiClient.e().n(new Function1<Throwable, Unit>() {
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
    
    static void updateProfile(String propertiesString) {
        // If propertiesString does not parse, null is passed on as the properties.
        HashMap<String, String> properties = jsonStringToMap(propertiesString);
        UserApiClient.e().u(properties, new Function1<Throwable, Unit>() {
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

    static void getUserInfo() {
        UserApiClient.e().p(new Function2<User, Throwable, Unit>() {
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

    static void getAccessTokenInfo() {
        UserApiClient.e().c(new Function2<AccessTokenInfo, Throwable, Unit>() {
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
    static void getScopeInfo() {
        UserApiClient.e().s(null, new Function2<ScopeInfo, Throwable, Unit>() {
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

    static void revokeScopes(String scopesString) {
        // Split on commas without trimming, as in loginWithNewScopes.
        List<String> scopes = Arrays.asList(scopesString.split(","));
        UserApiClient.e().r(scopes, new Function2<ScopeInfo, Throwable, Unit>() {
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

    static void unlink() {
        UserApiClient.e().t(new Function1<Throwable, Unit>() {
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
