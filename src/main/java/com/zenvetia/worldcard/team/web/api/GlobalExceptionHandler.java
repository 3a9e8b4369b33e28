/*
 * Every handler only picks a status code and passes the exception to respond, so logging and the
 * body shape are decided in one place. Spring chooses the handler whose declared exception type is
 * the closest match to the thrown exception. Only the MailSendException handler looks inside the
 * exception, checking its cause. Codes above 426 are outside the standard HTTP set, so clients
 * have to read them against the documented list.
 */
package com.zenvetia.worldcard.team.web.api;

import com.zenvetia.worldcard.team.exception.AccountResignedAndExistsException;
import com.zenvetia.worldcard.team.exception.AuthenticationFailedException;
import com.zenvetia.worldcard.team.exception.DifferentTimeException;
import com.zenvetia.worldcard.team.exception.ForbiddenException;
import com.zenvetia.worldcard.team.exception.IllegalException;
import com.zenvetia.worldcard.team.exception.IncorrectRegistrationInformationException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.exception.LicenseCountMaxExceededException;
import com.zenvetia.worldcard.team.exception.MailConnectionException;
import com.zenvetia.worldcard.team.exception.PasswordLengthIncorrectException;
import com.zenvetia.worldcard.team.exception.PermissionDeniedException;
import com.zenvetia.worldcard.team.exception.RequestArgumentNotValidException;
import com.zenvetia.worldcard.team.exception.ResourceLockedException;
import com.zenvetia.worldcard.team.exception.UserNameConflictException;
import com.zenvetia.worldcard.team.web.api.vo.response.MessageResponseResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.MailSendException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Turns the application's exceptions into the HTTP status codes that the controllers'
 * {@code @ApiResponses} document. The body is a MessageResponseResult carrying the exception
 * message. Exceptions not listed here get Spring's default handling.
 */
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(AuthenticationFailedException.class)
    public ResponseEntity<MessageResponseResult> handleAuthenticationFailed(AuthenticationFailedException ex) {
        return respond(401, ex);
    }

    @ExceptionHandler({PermissionDeniedException.class, ForbiddenException.class})
    public ResponseEntity<MessageResponseResult> handlePermissionDenied(RuntimeException ex) {
        return respond(403, ex);
    }

    @ExceptionHandler(ItemNotFoundException.class)
    public ResponseEntity<MessageResponseResult> handleItemNotFound(ItemNotFoundException ex) {
        return respond(404, ex);
    }

    @ExceptionHandler(IncorrectRegistrationInformationException.class)
    public ResponseEntity<MessageResponseResult> handleIncorrectRegistrationInformation(IncorrectRegistrationInformationException ex) {
        // Here 405 means incorrect registration data, not a disallowed HTTP method. Likewise, 415
        // below means a user name conflict, not an unsupported media type.
        return respond(405, ex);
    }

    @ExceptionHandler(UserNameConflictException.class)
    public ResponseEntity<MessageResponseResult> handleUserNameConflict(UserNameConflictException ex) {
        return respond(415, ex);
    }

    @ExceptionHandler(RequestArgumentNotValidException.class)
    public ResponseEntity<MessageResponseResult> handleRequestArgumentNotValid(RequestArgumentNotValidException ex) {
        // Request argument validation failures answer 422.
        return respond(422, ex);
    }

    @ExceptionHandler(ResourceLockedException.class)
    public ResponseEntity<MessageResponseResult> handleResourceLocked(ResourceLockedException ex) {
        return respond(423, ex);
    }

    @ExceptionHandler(LicenseCountMaxExceededException.class)
    public ResponseEntity<MessageResponseResult> handleLicenseCountMaxExceeded(LicenseCountMaxExceededException ex) {
        return respond(426, ex);
    }

    /**
     * 435 "Fail to send mail". SystemController wraps every mail failure in MailSendException;
     * when the cause is a failed SMTP connection, the documented code is 436 instead.
     */
    @ExceptionHandler(MailSendException.class)
    public ResponseEntity<MessageResponseResult> handleMailSend(MailSendException ex) {
        // A MailSendException whose direct cause is a MailConnectionException gives 436, while any
        // other cause, or none, gives 435. Only the direct cause is checked, so a connection
        // failure wrapped one level deeper still gives 435.
        return respond(ex.getCause() instanceof MailConnectionException ? 436 : 435, ex);
    }

    @ExceptionHandler(MailConnectionException.class)
    public ResponseEntity<MessageResponseResult> handleMailConnection(MailConnectionException ex) {
        // A MailConnectionException that reaches the controller without being wrapped gets the
        // same 436 as the wrapped case above.
        return respond(436, ex);
    }

    @ExceptionHandler(AccountResignedAndExistsException.class)
    public ResponseEntity<MessageResponseResult> handleAccountResignedAndExists(AccountResignedAndExistsException ex) {
        return respond(441, ex);
    }

    @ExceptionHandler(IllegalException.class)
    public ResponseEntity<MessageResponseResult> handleIllegal(IllegalException ex) {
        return respond(445, ex);
    }

    @ExceptionHandler(DifferentTimeException.class)
    public ResponseEntity<MessageResponseResult> handleDifferentTime(DifferentTimeException ex) {
        return respond(461, ex);
    }

    @ExceptionHandler(PasswordLengthIncorrectException.class)
    public ResponseEntity<MessageResponseResult> handlePasswordLengthIncorrect(PasswordLengthIncorrectException ex) {
        return respond(462, ex);
    }

    /**
     * Logs at debug level with the status and ex.toString(), which includes the exception class
     * name. The body holds only getMessage(), which may be null, plus null as
     * MessageResponseResult's second argument, so no stack trace reaches the client.
     */
    private ResponseEntity<MessageResponseResult> respond(int status, Exception ex) {
        LOG.debug("Request failed with status {}: {}", status, ex.toString());
        return ResponseEntity.status(status).body(new MessageResponseResult(ex.getMessage(), null));
    }
}
