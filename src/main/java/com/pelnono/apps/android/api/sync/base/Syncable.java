/*
 * Runs one sync job and turns its outcome into an int result code. execute lazily takes the shared
 * SyncManager, calls performSync, and maps each caught kind of SyncableException to a Result
 * constant. Validation responses are mapped by their first parameter name, other HTTP errors
 * through handleHttpError by status and ErrorCode, and network failures by their cause. The code
 * then goes to the optional SyncListener and is returned. handleHttpError also records statusCode
 * and errorMessage on the instance, and for some 401 errors it opens the logout screen through
 * showMessage. ErrorCode maps the server's numeric codes to constants and parcels them by name.
 */
package com.pelnono.apps.android.api.sync.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnono.apps.android.api.exception.AfterOkSyncableException;
import com.pelnono.apps.android.api.exception.AuthTokenRequiredSyncableException;
import com.pelnono.apps.android.api.exception.HttpStatusCodeSyncableException;
import com.pelnono.apps.android.api.exception.SyncableException;
import com.pelnono.apps.android.api.exception.ValidationException;
import com.pelnono.presentation.logout.LogoutActivity;

import logging.ErrorReporter;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import sync.SyncManager;

import task.SyncTask;

public abstract class Syncable extends SyncTask {

	// ---------------------------------------------------------------------------------------------------- Variables
    public final SyncListener syncListener;

    /**
     * A caller may set this before execute; otherwise execute fills it from
     * SyncManager.getInstance. It is set back to null at the end of every run, so the next run
     * fetches it again unless it is set again.
     */
    public                SyncManager dataStore;
    public final Context context;

    /**
     * Written only by handleHttpError, and never reset by execute, so it keeps the status of the
     * last HTTP error this instance handled.
     */
    public                int          statusCode;
    /**
     * Set only in the default branch of handleHttpError, for statuses of 504 or less that no case
     * lists; it is not cleared between runs.
     */
    public                String       errorMessage;
	/**
	 * Receives the server's validation messages for "thread_location_selected" and for unlisted
	 * parameter names; every other path leaves any earlier value in place.
	 */
	public                ArrayList<String>     errorFields;

	// ---------------------------------------------------------------------------------------------------- Constructors
	public Syncable(Context context, SyncListener syncListener) {
		super();
        this.context = context;
        this.syncListener = syncListener;
	}
    /**
     * Without a listener, execute only returns the result code and notifies no one.
     */
    public Syncable(Context context) {
        super();
        this.context = context;
        syncListener = null;
    }

	// ---------------------------------------------------------------------------------------------------- Original declaration
	public abstract int performSync (SyncManager dataStore) throws SyncableException;

	// ---------------------------------------------------------------------------------------------------- Execute
	@Override
	public int execute() {

		// Runs before performSync, so the subclass always receives a non-null SyncManager unless
		// getInstance itself yields null.
		if (dataStore == null) {
			dataStore = SyncManager.getInstance(context);
		}
		
		int syncResultCode;
		try {
            // Whatever performSync returns is passed on unchanged to the listener and the caller,
            // so its success codes share one number space with the Result constants.
            syncResultCode = performSync(dataStore);
        }
        catch (AuthTokenRequiredSyncableException e) {
        	// These specific handlers come before the general SyncableException handler, so each
        	// of these types gets its own code rather than DEFAULT_ERROR.
        	syncResultCode = Result.AUTH_TOKEN_REQUIRED;
        }
        catch (AfterOkSyncableException e) {
            // Reported before being mapped, unlike the auth-token case above, which returns its
            // code silently.
            ErrorReporter.report(e);
        	syncResultCode = Result.PARSE_EXCEPTION;
        }
        catch (HttpStatusCodeSyncableException e) {
            // Counts as a parsed validation response only when there is at least one message and
            // exactly one parameter per message. For example, parameters ["price"] with messages
            // ["must be positive"] qualify, but two parameters with one message go to
            // handleHttpError instead.
            boolean parsedValidationErrorResponse = e.validationMessages != null && !e.validationMessages.isEmpty() && e.validationParameters != null && e.validationParameters.size() == e.validationMessages.size();
            if (parsedValidationErrorResponse) {
                String parameterName = null;
                // The check above guarantees at least one parameter, so the first one is always
                // taken; any later parameters do not affect the result.
                if (e.validationParameters != null && e.validationParameters.size() > 0) {
                    parameterName = e.validationParameters.get(0);
                }
                // Each known field name maps to its own validation code, for example "price" gives
                // OFFER_VALIDATION_EXCEPTION_PRICE (40982); only the first listed field decides.
                switch (parameterName) {
                    case "title":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_TITLE;
                        break;
                    case "description":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_DESCRIPTION;
                        break;
                    case "price":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_PRICE;
                        break;
                    case "next_best_price":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_NEXT_BEST_PRICE;
                        break;
                    case "shipping_costs":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_SHIPPING_COSTS;
                        break;
                    case "price_off":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_PRICE_OFF;
                        break;
                    case "percentage_off":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_PERCENTAGE_OFF;
                        break;
                    case "temperature":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_TEMPERATURE;
                        break;
                    case "event_id":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_EVENT_ID;
                        break;
                    case "reason":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_REASON;
                        break;
                    case "email":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_EMAIL;
                        break;
                    case "description_images[]":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_DESCRIPTION_IMAGES;
                        break;
                    case "token":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_TOKEN;
                        break;
                    case "avatar":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_AVATAR;
                        break;
                    case "image":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_IMAGE;
                        break;
                    case "images[]":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_IMAGES;
                        break;
                    case "image_url":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_IMAGE_URL;
                        break;
                    case "group_id":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_GROUP_ID;
                        break;
                    case "thread_location_selected":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_COMMENT_LOCATION_SELECTION;
                        // Besides the code, this case hands the server's messages to errorFields
                        // so the caller can show them.
                        errorFields = e.validationMessages;
                        break;
                    case "content":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_CONTENT;
                        break;
                    case "limit":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_LIMIT;
                        break;
                    case "list":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_LIST;
                        break;
                    case "days":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_DAYS;
                        break;
                    case "starts":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_STARTS;
                        break;
                    case "ends":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_ENDS;
                        break;
                    case "uri":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_URI;
                        break;
                    case "morph_to":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_MORPH_TO;
                        break;
                    case "section":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_SECTION;
                        break;
                    case "return_url":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_RETURN_URL;
                        break;
                    case "query":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_QUERY;
                        break;
                    case "merchant_id":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_MERCHANT_ID;
                        break;
                    case "password":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_PASSWORD;
                        break;
                    case "username":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_USERNAME;
                        break;
                    case "code":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_CODE;
                        break;
                    case "filter_type":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_FILTER_TYPE;
                        break;
                    case "type_id":
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION_OFFER_TYPE;
                        break;
                    default:
                        // An unlisted field name gets the generic validation code 15, is reported
                        // along with its first message, and its messages are kept in errorFields.
                        syncResultCode = Result.OFFER_VALIDATION_EXCEPTION;
                        ErrorReporter.report(new ValidationException(parameterName, e.validationMessages != null ? e.validationMessages.get(0) : null));
                        errorFields = e.validationMessages;

                    break;
                }
            } else {
                // A non-validation HTTP error goes to handleHttpError with the exception's own
                // status and ErrorCode, and that method may also update statusCode and
                // errorMessage.
                syncResultCode = handleHttpError(e, e.statusCode, e.errorCode);
            }

        }
        catch (SyncableException e) {
            // A wrapped UnknownHostException or SocketTimeoutException is returned as its own code
            // without reporting; any other cause is reported and becomes DEFAULT_ERROR.
            Throwable cause = e.getCause();
            if (cause instanceof UnknownHostException) {
                syncResultCode = Result.UNKNOWN_HOST_EXCEPTION;
            }
            else if (cause instanceof SocketTimeoutException) {
                syncResultCode = Result.SOCKET_TIMEOUT_EXCEPTION;
            }
            else {
                ErrorReporter.report(e);
                syncResultCode = Result.DEFAULT_ERROR;
            }
        }
		// The listener hears every result, an error code as well as a normal return.
		if (syncListener != null) {
			// Called on the same thread before execute returns, so dataStore is still set while
			// the listener runs.
			syncListener.onSyncFinished(this, syncResultCode);
		}
		// Clearing here means a reused instance never carries a SyncManager from one run into the
		// next.
		dataStore = null;
		return syncResultCode;
	}
	
	// ---------------------------------------------------------------------------------------------------- HttpStatusCode
	public
    int handleHttpError (HttpStatusCodeSyncableException syncableException, int statusCode, ErrorCode errorCode) {
        // Recorded before branching, so the field holds the status even when a case below returns
        // early.
        this.statusCode = statusCode;
        switch (statusCode) {
            // For 401 the ErrorCode is checked first, then the exact server message, and anything
            // else ends as SERVER_STATUS_500_GENERAL_ERROR (11). The four user-account codes open
            // the logout screen, while 4010 only asks for a retry.
            case 401:
                if (errorCode == ErrorCode.ERROR_CODE_20042) {
                	showMessage(syncableException.errorMessage);
                    return Result.GOOGLE_USER_NOT_CONNECTED;
                } else if (errorCode == ErrorCode.ERROR_CODE_20035) {
                	showMessage(syncableException.errorMessage);
                    return Result.USER_NOT_FOUND_ERROR;
                } else if (errorCode == ErrorCode.ERROR_CODE_20018) {
                	showMessage(syncableException.errorMessage);
                    return Result.USER_SUSPEND_ERROR;
                } else if (errorCode == ErrorCode.ERROR_CODE_20043) {
                	showMessage(syncableException.errorMessage);
                    return Result.USER_BLOCK_ERROR;
                } else if (errorCode == ErrorCode.ERROR_CODE_4010) {
                    return Result.RETRY_AUTH_TOKEN_REQUIRED;
                }

                String message = syncableException.errorMessage;

                // The literal is on the left of equals, so a null errorMessage just fails both
                // comparisons and falls through to the general error.
                if ("You have provided an invalid token.".equals(message)) {
                    showMessage(syncableException.errorMessage);
                    return Result.INVALID_AUTH_TOKEN;
                } else if ("Your oauth signature is invalid.".equals(message)) {
                    return Result.INVALID_OAUTH_SIGNATURE;
                }

                return Result.SERVER_STATUS_500_GENERAL_ERROR;
            case 503:
                // A 503 carrying code 5030 becomes VERSION_ERROR (3); any other 503 becomes
                // SERVICE_UNAVAILABLE (12).
                if (errorCode == ErrorCode.ERROR_CODE_5030) {
                    return Result.VERSION_ERROR;
                }
                return Result.SERVICE_UNAVAILABLE;
            case 502: // Bad Gateway
                return Result.BAD_GATEWAY;
            case 501:
                return Result.NOT_IMPLEMENTED;
            case 504:
                return Result.GATEWAY_TIMEOUT;
            case 500:
                return Result.SERVER_STATUS_500_GENERAL_ERROR;
            default:
                // Any status above 504, for example 520, returns this code without reporting.
                // Lower unlisted statuses such as 404, or a 400 whose validation lists did not
                // parse, go on to be reported.
                if (statusCode > 504) {
                    return Result.SECURE_SUPPLIER_SERVICE_DOWN_ERROR;
                }
                StringBuilder logMessage = new StringBuilder();
                logMessage.append("onReceiveErrorHttpStatusCode() unhandled error");
                logMessage.append(" statusCode = ");
                logMessage.append(statusCode);
                logMessage.append(" errorCode = ");
                logMessage.append(errorCode);
                // Only this unlisted-status path reports the exception and keeps its message in
                // errorMessage before returning DEFAULT_ERROR.
                ErrorReporter.report(syncableException);
                errorMessage = syncableException.errorMessage;
                break;
        }

        return Result.DEFAULT_ERROR;
	}

    /**
     * Starts LogoutActivity with the given message from the thread that called handleHttpError. It
     * needs the context passed to the constructor.
     */
    public final void showMessage(String message) {
        LogoutActivity.Companion.start(context, message);
    }

    // ---------------------------------------------------------------------------------------------------- Result
	public static class Result {
		// ---------------------------------------------------------------------------------------------------- Result code
		public static final int DEFAULT_ERROR 				   = 0;
		/**
		 * Plain int constants rather than an enum, so listeners compare them directly with the
		 * value execute returns, including values that come straight from performSync.
		 */
		public static final int PARSE_EXCEPTION 			   = 4;
		public static final int AUTH_TOKEN_REQUIRED 		   = 5;
		public static final int SOCKET_TIMEOUT_EXCEPTION 	   = 13;
		public static final int UNKNOWN_HOST_EXCEPTION 		   = 14;

		// HTTP Status Code exceptions
		public static final int VERSION_ERROR                                       = 3;
		public static final int SERVICE_UNAVAILABLE                                 = 12;
		public static final int BAD_GATEWAY                                         = 8;
		public static final int NOT_IMPLEMENTED                                     = 9;
		public static final int GATEWAY_TIMEOUT                                     = 8;
		public static final int SERVER_STATUS_500_GENERAL_ERROR                     = 11;
		public static final int SECURE_SUPPLIER_SERVICE_DOWN_ERROR                  = 9;

		public static final int RETRY_AUTH_TOKEN_REQUIRED                           = 7;

		// ---------------------------------------------------------------------------------------------------- Behaviour based codes
		public static final int USER_BLOCK_ERROR                                    = 61520;
		/**
		 * Returned only by the 401 branch of handleHttpError, each one after showMessage has
		 * opened the logout screen.
		 */
		public static final int USER_SUSPEND_ERROR                                  = 61519;
		public static final int GOOGLE_USER_NOT_CONNECTED                           = 61532;
		public static final int USER_NOT_FOUND_ERROR                                = 61538;
		public static final int INVALID_AUTH_TOKEN                                  = 10;
		public static final int INVALID_OAUTH_SIGNATURE                             = 6;

		// ---------------------------------------------------------------------------------------------------- Validation codes
		public static final int OFFER_VALIDATION_EXCEPTION_TITLE                    = 40991;
		public static final int OFFER_VALIDATION_EXCEPTION_DESCRIPTION              = 40964;
		public static final int OFFER_VALIDATION_EXCEPTION_OFFER_TYPE               = 40992;
		public static final int OFFER_VALIDATION_EXCEPTION_PRICE                    = 40982;
		public static final int OFFER_VALIDATION_EXCEPTION_SHIPPING_COSTS           = 40988;
		public static final int OFFER_VALIDATION_EXCEPTION_TEMPERATURE              = 40990;
		public static final int OFFER_VALIDATION_EXCEPTION_EVENT_ID                 = 40967;
		public static final int OFFER_VALIDATION_EXCEPTION_REASON                   = 40985;
		public static final int OFFER_VALIDATION_EXCEPTION_IMAGE                    = 40971;
		public static final int OFFER_VALIDATION_EXCEPTION_AVATAR                   = 40961;
		public static final int OFFER_VALIDATION_EXCEPTION_IMAGE_URL                = 40973;
		public static final int OFFER_VALIDATION_EXCEPTION_GROUP_ID                 = 40970;
		public static final int OFFER_VALIDATION_EXCEPTION_CONTENT                  = 40962;
		public static final int OFFER_VALIDATION_EXCEPTION_LIMIT                    = 40974;
		public static final int OFFER_VALIDATION_EXCEPTION_LIST                     = 40975;
		public static final int OFFER_VALIDATION_EXCEPTION_DAYS                     = 40963;
		public static final int OFFER_VALIDATION_EXCEPTION_STARTS                   = 40989;
		public static final int OFFER_VALIDATION_EXCEPTION_IMAGES                   = 40972;
		public static final int OFFER_VALIDATION_EXCEPTION_DESCRIPTION_IMAGES       = 40965;
		public static final int OFFER_VALIDATION_EXCEPTION_COMMENT_LOCATION_SELECTION = 40976;
		public static final int OFFER_VALIDATION_EXCEPTION_NEXT_BEST_PRICE          = 40979;
		public static final int OFFER_VALIDATION_EXCEPTION_PRICE_OFF                = 40983;
		public static final int OFFER_VALIDATION_EXCEPTION_PERCENTAGE_OFF           = 40981;
		public static final int OFFER_VALIDATION_EXCEPTION_ENDS                     = 40968;
		public static final int OFFER_VALIDATION_EXCEPTION_TOKEN                    = 40960;
		public static final int OFFER_VALIDATION_EXCEPTION_URI                      = 40993;
		public static final int OFFER_VALIDATION_EXCEPTION_MORPH_TO                 = 40978;
		public static final int OFFER_VALIDATION_EXCEPTION_SECTION                  = 40987;
		public static final int OFFER_VALIDATION_EXCEPTION_RETURN_URL               = 40986;
		public static final int OFFER_VALIDATION_EXCEPTION_QUERY                    = 40984;
		public static final int OFFER_VALIDATION_EXCEPTION_MERCHANT_ID              = 40977;
		public static final int OFFER_VALIDATION_EXCEPTION                          = 15;
		public static final int OFFER_VALIDATION_EXCEPTION_EMAIL                    = 40966;
		public static final int OFFER_VALIDATION_EXCEPTION_PASSWORD                 = 40980;
		public static final int OFFER_VALIDATION_EXCEPTION_CODE                     = 40995;
		public static final int OFFER_VALIDATION_EXCEPTION_FILTER_TYPE              = 40969;
		public static final int OFFER_VALIDATION_EXCEPTION_USERNAME                 = 40994;
	}
	
	// ---------------------------------------------------------------------------------------------------- WebServiceErrorCode
	public static enum ErrorCode implements Parcelable {
		/**
		 * The value fromCode returns when no constant matches, so callers get this instead of
		 * null.
		 */
		ERROR_CODE_UNDEFINED            (                                       -0XCAFE),

		ERROR_CODE_20001                (                                       +20001),
		ERROR_CODE_20002                (                                       +20002),
		ERROR_CODE_20003                (                                       +20003),
		ERROR_CODE_20004                (                                       +20004),
		ERROR_CODE_20005                (                                       +20005),
		ERROR_CODE_20006                (                                       +20006),
		ERROR_CODE_20007                (                                       +20007),
		ERROR_CODE_20008                (                                       +20008),
		ERROR_CODE_20009                (                                       +20009),
		ERROR_CODE_20010                (                                       +20010),
		ERROR_CODE_20011                (                                       +20011),
		ERROR_CODE_20012                (                                       +20012),
		ERROR_CODE_20013                (                                       +20013),
		ERROR_CODE_20014                (                                       +20014),
		ERROR_CODE_20015                (                                       +20015),
		ERROR_CODE_20016                (                                       +20016),
		ERROR_CODE_20017                (                                       +20017),
		ERROR_CODE_20018                (                                       +20018),//User suspend error
		ERROR_CODE_20019                (                                       +20019),
		ERROR_CODE_20020                (                                       +20020),
		ERROR_CODE_20021                (                                       +20021),
		ERROR_CODE_20022                (                                       +20022),
		ERROR_CODE_20023                (                                       +20023),
		ERROR_CODE_20024                (                                       +20024),
		ERROR_CODE_20025                (                                       +20025),
		ERROR_CODE_20027                (                                       +20027),
		ERROR_CODE_20028                (                                       +20028),
		ERROR_CODE_20030                (                                       +20030),
		ERROR_CODE_20032                (                                       +20032),
		ERROR_CODE_20033                (                                       +20033),
		ERROR_CODE_20034                (                                       +20034),
		ERROR_CODE_20035                (                                       +20035),
		ERROR_CODE_20038                (                                       +20038),
		ERROR_CODE_20039                (                                       +20039),
		ERROR_CODE_20040                (                                       +20040),
		ERROR_CODE_20041                (                                       +20041),
		ERROR_CODE_20042                (                                       +20042),//Google user not connected error
		ERROR_CODE_20043                (                                       +20043),//User block error
		ERROR_CODE_20044                (                                       +20044),
		ERROR_CODE_20045                (                                       +20045),
		ERROR_CODE_20047                (                                       +20047),
		ERROR_CODE_20050                (                                       +20050),

        ERROR_CODE_20100                (                                       +20100),

        ERROR_CODE_20102                (                                       +20102),
        ERROR_CODE_20103                (                                       +20103),
        ERROR_CODE_20104                (                                       +20104),
        ERROR_CODE_20105                (                                       +20105),

		ERROR_CODE_3                    (                                           3),


		ERROR_CODE_40001                (                                       +40001),
		/**
		 * Picked out in the 401 branch to return RETRY_AUTH_TOKEN_REQUIRED without opening the
		 * logout screen.
		 */
		ERROR_CODE_4010                 (                                       +4010),

		/**
		 * Picked out in the 503 branch to return VERSION_ERROR.
		 */
		ERROR_CODE_5030                 (                                       +5030),
		;

		/**
		 * The number fromCode matches against the server's value.
		 */
		public int code;

		private
        ErrorCode(int code) {
			this.code = code;
		}

		public static
        ErrorCode fromCode(int code) {
			ErrorCode errorCode;
            for (ErrorCode errorCode_ : ErrorCode.values()) {
				if (errorCode_.code == code) {
                    errorCode = errorCode_;
                    return errorCode;
				}
			}
            errorCode = ERROR_CODE_UNDEFINED;
            return errorCode;
		}

        // ---------------------------------------------------------------------------------------------------- Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the constant's name is written, and createFromParcel looks it up with valueOf,
            // so renaming a constant changes what is written and read.
            dest.writeString(name());
        }

        public static final Creator<Syncable.ErrorCode> CREATOR
                = new Creator<Syncable.ErrorCode>() {
            public Syncable.ErrorCode createFromParcel(Parcel in) {
                // valueOf throws IllegalArgumentException for a name that no constant has, and
                // NullPointerException for a null string.
                return Syncable.ErrorCode.valueOf(in.readString());
            }

            public Syncable.ErrorCode[] newArray(int size) {
                return new Syncable.ErrorCode[size];
            }
        };

	}

	// ---------------------------------------------------------------------------------------------------- Listener
	public interface SyncListener<S extends Syncable> {
		/**
		 * Receives the finished syncable and the same code execute returns, including error codes.
		 * It runs inside execute, before dataStore is cleared.
		 */
		void onSyncFinished(S syncable, int resultCode);
	}
}
