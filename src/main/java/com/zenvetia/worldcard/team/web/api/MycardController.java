/*
 * Serves the logged-in user's own cards over a JSON API. It can read a card and its images, change
 * the card's content and enabled flag, list card settings, and download the card as a vCard,
 * Outlook CSV or Google CSV file. Every endpoint that takes a mycardId first passes it through
 * getMycardIdentification. That method resolves the id through AccountMycardService and rejects
 * the request unless the card's email matches the current login user's email. The three export
 * endpoints share one flow: build a dated export path from the PathManager, let the service write
 * the file there, then stream that file back as the raw response body.
 */
package com.zenvetia.worldcard.team.web.api;

import com.zenvetia.worldcard.team.Utils.SecurityUtils;
import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.dto.AccountInfo;
import com.zenvetia.worldcard.team.dto.MycardIdentification;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.dto.MycardSetting;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.LangCode;
import com.zenvetia.worldcard.team.enums.VCardTarget;
import com.zenvetia.worldcard.team.exception.ForbiddenException;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.AccountMycardService;
import com.zenvetia.worldcard.team.service.RegistryService;
import com.zenvetia.worldcard.team.web.api.vo.MycardUpdateVo;
import com.zenvetia.worldcard.team.web.api.vo.response.BooleanResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.MessageResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.MycardResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.MycardSettingResponseResult;

import io.swagger.annotations.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level PreAuthorize expression admits only principals whose status is
 * UserStatus.ACTIVE, so every handler below requires an active logged-in account. CrossOrigin with
 * no arguments allows cross-origin calls.
 */
@RestController
@CrossOrigin
@RequestMapping(value = "/api/mycard", produces = "application/json;charset=UTF-8")
@Api(tags = "mycard")
@PreAuthorize("(principal.status==T(com.zenvetia.worldcard.team.enums.UserStatus).ACTIVE)")
public class MycardController {
	/**
	 * Used only by the three export handlers, to record an IOException at debug level before it is
	 * rethrown.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(MycardController.class);

	@Autowired
    private AccountMycardService accountMycardService;
    @Autowired
	private RegistryService registryService;

    /**
     * Supplies the parent directory for export files; CreateFullyPath is given a yyyy_MM_dd string
     * and its returned Path becomes the directory part of each file name.
     */
    @Autowired
    private PathManager exportPathManager;

	@RequestMapping(value = "/upsert_mycard", method = RequestMethod.POST)
	public MessageResponseResult upsertMycard(@RequestBody @Valid MycardUpdateVo mycardUpdateVo, @RequestParam("mycardId") String mycardId) {
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        // The ownership check runs before the service call, so a card owned by another email
        // raises ForbiddenException and the update is never attempted.
        accountMycardService.upsertMycard(getMycardIdentification(currentLoginUserEmail, mycardId), mycardUpdateVo);
        // The response carries fixed text only; nothing from the update is returned.
        return new MessageResponseResult("Update contact success.", "nothing return");
	}

	@RequestMapping(value = "/update_mycard_enable_option", method = RequestMethod.POST)
    public BooleanResponseResult updateMycardEnableOption(@RequestParam boolean enableMycard, @RequestParam("mycardId") String mycardId) {
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        accountMycardService.updateMycardEnableOption(getMycardIdentification(currentLoginUserEmail, mycardId), enableMycard);
        // The boolean in the response is the requested enableMycard value echoed back, not a value
        // read back from the service.
        return new BooleanResponseResult("update sucess", enableMycard);
    }

    @RequestMapping(value = "/get_mycard_setting", method = RequestMethod.POST)
    public MycardSettingResponseResult getMycardSetting() throws Exception{
        AccountInfo accountInfo = SecurityUtils.getCurrentLoginUser();
        // Settings are looked up by the caller's email and company guid rather than by a mycardId,
        // so getMycardIdentification and its ownership check are not involved here.
        List<MycardSetting> mycardSettings = accountMycardService.getMycardSettings(accountInfo.getEmail(), accountInfo.getCompanyGuid());
        return new MycardSettingResponseResult(String.format("Get mycard url guid[%s] succeeded.", accountInfo.getGuid()), mycardSettings);
    }
    
    @RequestMapping(value = "/get_mycard", method = RequestMethod.GET)
    public MycardResponseResult getMycard(@RequestParam("mycardId") String mycardId) throws UnsupportedEncodingException{
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        // The false flag here is where MycardUnauthController passes true to the same service
        // method.
        MycardInfo mycardInfo = accountMycardService.getMycardByIdentification(getMycardIdentification(currentLoginUserEmail, mycardId), false);
        return new MycardResponseResult("Get mycard succeeded.", mycardInfo);
    }

    /**
     * This overloads getMycard. Spring tells the two handlers apart by their request paths, not by
     * their Java signatures.
     */
    @RequestMapping(value = "/get_mycard_image_base64", method = RequestMethod.GET)
    public MessageResponseResult getMycard(@RequestParam ContactImageType imageType, @RequestParam("mycardId") String mycardId) throws IOException {
    	String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        String imageBase64 = accountMycardService.getMycardImageBase64ByTypeAndIdentification(getMycardIdentification(currentLoginUserEmail, mycardId), imageType, false);
        // A null result from the service is turned into ItemNotFoundException naming the requested
        // image type, rather than returning an empty message.
        if(imageBase64 == null)
            throw new ItemNotFoundException(String.format("ImageType[%s] not found", imageType));
        return new MessageResponseResult("Get contact image success.", imageBase64);
    }

    /**
     * The method returns void and writes the file bytes directly to the HttpServletResponse. The
     * body is sent as application/octet-stream, whatever the JSON value in produces says.
     */
    @RequestMapping(value = "export_to_vcard", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void exportToVCard(@RequestParam VCardTarget vcardTarget, @RequestParam("mycardId") String mycardId, HttpServletResponse response)  {
        // A single DateTime feeds both the directory date and the time part of the file name. This
        // keeps the two consistent even for a request made just before midnight.
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        // Exports are written to a per-day directory from the path manager, named after the
        // request time on a 12-hour clock and a random UUID, so exports made at the same moment
        // never share a file. For example, a request at 14:05:09.123 writes
        // VCard02_05_09_123_<uuid>.vcf.
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        Path vCardFile = Paths.get(currDatePath.toString(), "VCard" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".vcf");
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        try {
            // The service must finish writing the file at vCardFile before it is reopened below by
            // the same path string. If either step used a different path, the FileInputStream
            // would fail with an IOException.
            accountMycardService.exportOneVCard(getMycardIdentification(currentLoginUserEmail, mycardId), vCardFile.toString(), vcardTarget, false);
            File file = new File(vCardFile.toString());
            try (InputStream is = new FileInputStream(file)) {
                // The content length is taken from the file on disk after the service has written
                // it. Both headers are set before any bytes are copied, because headers can no
                // longer change once the response starts to commit.
                long fileSize = file.length();
                response.setContentType("application/octet-stream");
                response.setContentLengthLong(fileSize);
                IOUtils.copy(is, response.getOutputStream());
                // flushBuffer commits the response. The try-with-resources block closes the file
                // stream even if the copy fails, and that IOException is then handled by the catch
                // below.
                response.flushBuffer();
            }
        } catch (IOException ex) {
            // The IOException is logged at debug level and wrapped, as the cause, in an unchecked
            // exception with a generic message.
            LOG.debug("Error writing file to output stream. Filename was {}", ex);
            throw new RuntimeException("IOError writing file to output stream", ex);
        }
    }

    @RequestMapping(value = "export_to_outlookcsv", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void exporToOutlookCSV(@RequestParam LangCode langCode, @RequestParam("mycardId") String mycardId, HttpServletResponse response)  {
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        // Same write-then-stream flow as exportToVCard, with an Outlook prefix, a .csv suffix, and
        // the caller's langCode passed through to the service.
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        Path csvFile = Paths.get(currDatePath.toString(), "Outlook" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".csv");
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        try {
            accountMycardService.exportCSVForOutlook(getMycardIdentification(currentLoginUserEmail, mycardId), csvFile.toString(), langCode, false);
            File file = new File(csvFile.toString());
            try (InputStream is = new FileInputStream(file)) {
                long fileSize = file.length();
                response.setContentType("application/octet-stream");
                response.setContentLengthLong(fileSize);
                IOUtils.copy(is, response.getOutputStream());
                response.flushBuffer();
            }
        } catch (IOException ex) {
            LOG.debug("Error writing file to output stream. Filename was {}", ex);
            throw new RuntimeException("IOError writing file to output stream", ex);
        }
    }

    @RequestMapping(value = "export_to_googlecsv", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void exportToGoogleCSV(@RequestParam("mycardId") String mycardId, HttpServletResponse response)  {
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        // Same flow again; this export passes no format or language option to the service.
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        // Same naming scheme with a gmail_ prefix, for example gmail_02_05_09_123_<uuid>.csv.
        Path csvFile = Paths.get(currDatePath.toString(), "gmail_" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".csv");
        String currentLoginUserEmail = SecurityUtils.getCurrentLoginUser().getEmail();
        try {
            accountMycardService.exportToGmail(getMycardIdentification(currentLoginUserEmail, mycardId), csvFile.toString(), false);
            File file = new File(csvFile.toString());
            try (InputStream is = new FileInputStream(file)) {
                long fileSize = file.length();
                response.setContentType("application/octet-stream");
                response.setContentLengthLong(fileSize);
                IOUtils.copy(is, response.getOutputStream());
                response.flushBuffer();
            }
        } catch (IOException ex) {
            LOG.debug("Error writing file to output stream. Filename was {}", ex);
            throw new RuntimeException("IOError writing file to output stream", ex);
        }
    }

    /**
     * Resolves the card from its id, then compares the stored email with the login email using
     * String.equals. That comparison is exact and case-sensitive, so emails differing only in
     * letter case also produce ForbiddenException.
     */
    private MycardIdentification getMycardIdentification(String currentLoginEmail, String mycardId) {
        MycardIdentification mycardIdentification = accountMycardService.getMycardIdentification(mycardId);
        if(!currentLoginEmail.equals(mycardIdentification.getEmail())) {
            throw new ForbiddenException("You don't have permission to access this ecard");
        }
        // Callers receive the identification only after the check passes, so they can hand it
        // straight to the service.
        return mycardIdentification;
    }
}
