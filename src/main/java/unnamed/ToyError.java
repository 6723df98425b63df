/*
 * Lists server error codes with an English message each and turns a numeric code from a response
 * back into its constant through a map built once during enum initialisation. The constants are
 * grouped by range: 1000s general, 2100s to 2300s auth and profile, 3000s friendship, 4000s
 * thoughts, comments and documents, and 5000s diary. toString yields the message rather than the
 * constant name.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum ToyError
{
	//@formatter:off
	// General errors
	TOY_UNEXPECTED_ERROR			(1000, "Unexpected error"					),
	/**
	 * Codes are not declared in numeric order; lookup goes through the code map, not through
	 * ordinals.
	 */
	TOY_UNSUPPORTED_VERSION			(1001, "App version not supported"			),
	TOY_DATABASE_ERROR				(1002, "Database error"						),
	TOY_MSG_ERROR					(1003, "Messaging error (SMTP etc)"			),
	TOY_APN_ERROR					(1009, "APN error"							),
	TOY_MSG_AND_APN_ERROR			(1014, "Messaging and APN errors"			),
	TOY_SCHEDULER_ERROR				(1013, "Scheduler error"					),
	TOY_ENCODING_ERROR				(1008, "URL encoding error"					),
	TOY_MALFORMED_JSON				(1004, "Unparsable JSON string"				),
	TOY_MALFORMED_REQUEST			(1005, "Malformed request (unparsable parameters etc)" ),
	TOY_INVALID_COMMAND				(1006, "Invalid command"					),
	TOY_INVALID_PARAMETERS			(1007, "Invalid parameters"					),
	TOY_MISSING_PARAMETERS			(1010, "Missing parameters"					),
	TOY_INVALID_QUERY				(1011, "Query did not match anything"		),
	TOY_NOT_ALLOWED					(1012, "Query not allowed"					),
	TOY_COMPOUND_ERROR				(1015, "All actions failed"					),
	TOY_WEBAPP_MSG_ERROR			(1016, "WebApp message error"				),
	TOY_HTTP_SESSION_ERROR			(1017, "HTTP session error"					),
	TOY_NO_SUCH_ENTITY				(1018, "Invalid Entity"						),

	// Auth Errors
	TOY_INVALID_CREDENTIALS			(2100, "Invalid credentials"				),
	TOY_NO_USER_CODE				(2101, "No user code"						),
	TOY_INVALID_EMAIL				(2202, "Likely not a valid email"			),
	TOY_INVALID_PHONENUMBER			(2214, "Likely not a valid phone number"	),
	TOY_INVALID_DEVICE_TOKEN		(2213, "Invalid device token"				),
	TOY_NO_SUCH_USER				(2201, "User does not exist"				),
	TOY_BLOCKED						(2203, "User is blocked"					),
	TOY_ALREADY_REGISTERED			(2204, "User already registered"			),
	TOY_NOT_REGISTERED				(2205, "User not registered"				),
	TOY_ALREADY_VERIFIED			(2206, "User already verified"				),
	TOY_NOT_VERIFIED				(2207, "User not verified"					),
	TOY_EXPIRED_SESSION				(2208, "Expired session"					),
	
	//errors related to Profile
	TOY_NOT_LOGGED_IN				(2210, "User is not logged in"				),
	TOY_MISSING_PROFILE				(2211, "User has yet to fill his profile"	),
	TOY_PROFILE_EXISTS				(2212, "User already has a profile"			),
	TOY_PHONENUMBER_BELONGSTO_OTHER_USER	(2215, "Phone number belongs to other user."),
	TOY_EMAIL_BELONGSTO_OTHER_USER			    (2216, "E-Mail belongs to other user."),

	TOY_NOT_LISTED					(2300, "This user's profile is private"		),
	TOY_ALREADY_SENT_SMS_REG_CODE	(2301, "Registration-Code already sent."	),
	TOY_NOT_VERIFIED_NO_PHONE 		(2302, "User not verified - Phone must be set"),
	TOY_NOT_VERIFIED_NO_FIRSTNAME	(2303, "User not verified - Firstname must be set"),
	TOY_NOT_VERIFIED_GIVEN_PHONE_NOT_EQUAL_SERVERDB_PHONE (2304, "User not verified - phone does not match phone in DB"),
	TOY_ALREADY_MERGED						(2305, "User already merged"		),
	TOY_NO_ACCESS_RIGHTS					(2306, "No access rights for this action"		),

	// Friendship Errors
	TOY_NO_SUCH_SENDER				(3002, "Sender does not exist or is blocked"     ),
	TOY_NO_SUCH_RECIPIENT			(3001, "Recipient does not exist or is blocked"  ),

	TOY_DUPLICATE_REQUEST			(3003, "There is already a friendship request (duplicate request)" 	),
	TOY_SPURIOUS_REQUEST			(3004, "The user is already a friend"								),
	TOY_COLLIDING_REQUESTS			(3005, "There is already a friendship request (recipient also sent a request)"  ),
	TOY_NOT_FRIEND					(3006, "These users are not or no longer friends"),

	// Thought, comment and document errors
	TOY_NO_SUCH_THOUGHT				(4001, "Invalid thought UID"					),
	TOY_NO_SUCH_COMMENT				(4002, "Invalid comment UID"					),
	TOY_NO_SUCH_EMOTICON			(4005, "Invalid emoticon UID"					),
	TOY_NOT_RELATED					(4003, "User is neither the sender nor a recipient"				),
	TOY_NOT_SENDER					(4004, "User is not the sender"									),
	/**
	 * This repeats TOY_NO_SUCH_EMOTICON's 4005; buildCodeMap puts constants in declaration order,
	 * so fromCode(4005) returns this later constant.
	 */
	TOY_NO_SUCH_DOCUMENT			(4005, "Invalid Document"										),

	// Diary errors
	TOY_NO_SUCH_DIARY				(5001, "Invalid diary"					),
	TOY_NO_SUCH_DIARY_ENTRY			(5002, "Invalid diary entry"			),
	TOY_DIARY_DELETED				(5003, "Diary has been deleted"			);
	//@formatter:on


	private static final Map<Integer, ToyError> codeMap = buildCodeMap();
	/**
	 * The number sent by the server, used as the map key.
	 */
	public final int code;
	/**
	 * Human-readable text, also returned by toString.
	 */
	public final String message;

	/**
	 * Runs from the codeMap initializer, after all constants exist, because enum constants are
	 * initialised before other static fields, so values() is complete. A HashMap with Integer keys
	 * is used, and the annotation silences Android lint's SparseArray suggestion.
	 */
	@SuppressLint ("UseSparseArrays")
	private static Map<Integer, ToyError> buildCodeMap() {
		Map<Integer, ToyError> map = new HashMap<Integer, ToyError>();
		for (ToyError errorEnum : values()) {
			map.put(errorEnum.code, errorEnum);
		}
		return map;
	}

	ToyError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Returns null for any code not listed, such as 9999, so callers must handle that;
	 * fromCode(2208) gives TOY_EXPIRED_SESSION.
	 */
	public static ToyError fromCode(final int code) {
		return codeMap.get(code);		
	}
	
    @Override
    public String toString() {
        // Logging and string concatenation show the message, such as "Expired session", instead of
        // TOY_EXPIRED_SESSION; name() still gives the identifier.
        return message;
    }
}
