/*
 * Sends the device's push token to the server and, on success, stores it in the app's
 * push-registration setting. The constructor and sendDeviceToken each choose the request type by
 * checking, at that moment, whether a user auth token is set. Checked exceptions from building the
 * body or starting the task are rethrown unchecked.
 */
package unnamed;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.EmptyResult;

import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DeviceTokenRequest extends JsonTask<EmptyResult> {

        protected String deviceToken;
        
        public DeviceTokenRequest(String token, String desc) {
            super(new TypeReference<EmptyResult>(){}, "toy/33/user/setDeviceToken", desc, false, ToyApplication.getI().isUserAuthTokenSet() ? new ToyAuthRequest() : new PortalRequest());
            this.deviceToken = token;
        }

        public DeviceTokenRequest sendDeviceToken() {
            try {
                JSONObject params = ToyApplication.getI().isUserAuthTokenSet() ? new AuthedJSONObject() : new JSONObject();
                params.put("deviceToken", deviceToken);
                return (DeviceTokenRequest) super.start(new ErrorHandlingListener<EmptyResult>() {
                    @Override
                    public boolean success(NetworkingResult<EmptyResult> result) {
                        // The token is saved only after the server accepts it, so a failed call
                        // leaves the stored id as it was.
                        ToyApplication.getSettingsPushRegistrationId().set(deviceToken);
                        if (log.debugOn)
                            log.debug("success: set ToyApplication deviceToken: " + deviceToken);
                        return super.success(result);
                    }

                    @Override
                    public boolean error(NetworkingResult<EmptyResult> result) {
                        // The error still goes through the base handling, but returning true marks
                        // it as handled whatever the base returned.
                        super.error(result);
                        return true;
                    }
                }, new StringEntity(params.toString(), "UTF-8"));
            }
            catch (Throwable t) { throw sneakyThrow(t); } 
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            // Generics are erased, so this cast does nothing at run time and the original
            // throwable reaches the caller unchanged.
            throw (T) t;
        }
    }
