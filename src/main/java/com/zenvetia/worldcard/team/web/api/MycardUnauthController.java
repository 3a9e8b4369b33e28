/*
 * Exposes read and export endpoints that take only a mycardId. Unlike MycardController, there is
 * no class-level PreAuthorize and no email ownership check. Each handler resolves the id with
 * getMycardIdentification and calls the same AccountMycardService methods, with the last flag set
 * to true. Exports follow the same flow: write a file into a dated directory from PathManager,
 * then copy it into the response. One further endpoint formats a postal address through
 * WorldcardAddressJNI and does not involve any card.
 */
package com.zenvetia.worldcard.team.web.api;

import com.zenvetia.worldcard.team.Utils.UUIDGenerator;
import com.zenvetia.worldcard.team.Utils.WorldcardAddressJNI;
import com.zenvetia.worldcard.team.dto.MycardIdentification;
import com.zenvetia.worldcard.team.dto.MycardInfo;
import com.zenvetia.worldcard.team.enums.ContactImageType;
import com.zenvetia.worldcard.team.enums.LangCode;
import com.zenvetia.worldcard.team.enums.VCardTarget;
import com.zenvetia.worldcard.team.exception.ItemNotFoundException;
import com.zenvetia.worldcard.team.files.PathManager;
import com.zenvetia.worldcard.team.service.AccountMycardService;
import com.zenvetia.worldcard.team.service.AccountService;
import com.zenvetia.worldcard.team.service.ContactService;
import com.zenvetia.worldcard.team.web.api.vo.ContactAddressVo;
import com.zenvetia.worldcard.team.web.api.vo.response.MessageResponseResult;
import com.zenvetia.worldcard.team.web.api.vo.response.MycardResponseResult;

import io.swagger.annotations.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping(value = "/api/mycard_unauth", produces = "application/json;charset=UTF-8")
@Api(tags = "mycard-unauth")
public class MycardUnauthController {
    private static final Logger LOG = LoggerFactory.getLogger(MycardController.class);

    @Autowired
    private ContactService contactService;
    @Autowired
    private PathManager exportPathManager;
    @Autowired
    private AccountMycardService accountMycardService;
    @Autowired
    private AccountService accountService;

    /**
     * Any caller who supplies a mycardId gets that card's data. The service is called with true,
     * where the authenticated controller passes false.
     */
    @RequestMapping(value = "/get_mycard", method = RequestMethod.GET)
    public MycardResponseResult getMycard(@RequestParam String mycardId) {
        MycardIdentification mycardIdentification = accountMycardService.getMycardIdentification(mycardId);
        MycardInfo mycardInfo = accountMycardService.getMycardByIdentification(mycardIdentification, true);
        return new MycardResponseResult("Get mycard succeeded.", mycardInfo);
    }

    @RequestMapping(value = "/get_mycard_image_base64", method = RequestMethod.GET)
    public MessageResponseResult getMycard(@RequestParam String mycardId, @RequestParam ContactImageType imageType) {
        // The id is resolved and the image fetched in one expression. A null image becomes
        // ItemNotFoundException naming the requested type.
        String imageBase64 = accountMycardService.getMycardImageBase64ByTypeAndIdentification(accountMycardService.getMycardIdentification(mycardId), imageType, true);
        if(imageBase64 == null)
            throw new ItemNotFoundException(String.format("ImageType[%s] not found", imageType));
        return new MessageResponseResult("Get contact image success.", imageBase64);
    }

    /**
     * GET is accepted as well as POST, so a plain link can fetch the file. vcardTarget is optional
     * because the next line replaces whatever was sent.
     */
    @RequestMapping(value = "export_to_vcard", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public void exportToVCard(@RequestParam String mycardId, @RequestParam(value = "vcardTarget", required = false) VCardTarget vcardTarget, HttpServletResponse response)  {
        // the requested target is ignored; public exports always use the Google contact format
        vcardTarget=VCardTarget.GOOGLE_CONTACT;
        // A single DateTime supplies both the directory date and the file-name time, so the two
        // cannot disagree.
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        // Files go into the same per-day directory scheme as the authenticated exports. The hh
        // pattern makes the name a 12-hour time plus a random UUID, for example
        // VCard02_05_09_123_<uuid>.vcf at 14:05:09.123.
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        // The file name is built separately from the directory and joined by Paths.get. The
        // service writes to that full path, and the path is then reopened below.
        String fileName = "VCard" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".vcf";
        Path vCardFile = Paths.get(currDatePath.toString(), fileName);
        try {
            // No owner check happens here. The id is resolved inline and passed straight to the
            // export, with the flag set to true.
            accountMycardService.exportOneVCard(accountMycardService.getMycardIdentification(mycardId), vCardFile.toString(), vcardTarget, true);
            File file = new File(vCardFile.toString());
            try (InputStream is = new FileInputStream(file)) {
                long fileSize = file.length();
                // This vCard is served as text/vcard, whereas the authenticated vCard export uses
                // application/octet-stream. The content length again comes from the written file's
                // size.
                response.setContentType("text/vcard");
                response.setContentLengthLong(fileSize);
                IOUtils.copy(is, response.getOutputStream());
                // flushBuffer commits the response. The file stream is closed by
                // try-with-resources whether or not the copy succeeds.
                response.flushBuffer();
            }
        } catch (IOException ex) {
            LOG.debug("Error writing file to output stream. Filename was {}", ex);
            throw new RuntimeException("IOError writing file to output stream", ex);
        }
    }

    /**
     * Same flow as exportToVCard here, but langCode is a required parameter and the file goes out
     * as application/octet-stream. GET and POST are both accepted.
     */
    @RequestMapping(value = "export_to_outlookcsv", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public void exporToOutlookCSV(@RequestParam String mycardId, @RequestParam LangCode langCode, HttpServletResponse response)  {
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        Path csvFile = Paths.get(currDatePath.toString(), "Outlook" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".csv");
        try {
            // The Outlook CSV is written with the caller's langCode and the true flag before the
            // file is opened and streamed.
            accountMycardService.exportCSVForOutlook(accountMycardService.getMycardIdentification(mycardId), csvFile.toString(), langCode, true);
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
     * Unlike the other two exports in this class, this mapping accepts POST only. It takes no
     * format or language option.
     */
    @RequestMapping(value = "export_to_googlecsv", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public void exportToGoogleCSV(@RequestParam String mycardId, HttpServletResponse response)  {
        DateTime currTime = new DateTime();
        DateTimeFormatter datefmt = DateTimeFormat.forPattern("yyyy_MM_dd");
        Path currDatePath = exportPathManager.CreateFullyPath(datefmt.print(currTime));
        DateTimeFormatter timefmater =  DateTimeFormat.forPattern("hh_mm_ss_SSS");
        Path csvFile = Paths.get(currDatePath.toString(), "gmail_" + timefmater.print(currTime) + "_" + UUIDGenerator.getRandomUUID() + ".csv");
        try {
            // Same write-then-stream order as above: the service writes to csvFile, then that path
            // is reopened for copying.
            accountMycardService.exportToGmail(accountMycardService.getMycardIdentification(mycardId), csvFile.toString(), true);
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
     * Needs no mycardId and touches no service. A new WorldcardAddressJNI is created for each
     * request.
     */
    @RequestMapping(value = "trans_to_googleaddress", method = RequestMethod.POST)
    public MessageResponseResult TransToGoogleAddress(@RequestBody ContactAddressVo contactAddressVo) {
        WorldcardAddressJNI addressConverter = new WorldcardAddressJNI();
        // Passes street, city, state, zip and country name as positional arguments, in that order,
        // so reordering them changes the result. The returned string is sent back as the message
        // payload.
        String googleAddr = addressConverter.GetGoogleAddress(contactAddressVo.getStreet(), contactAddressVo.getCity(), contactAddressVo.getState(),
            contactAddressVo.getZip(), contactAddressVo.getCountryName());
        return new MessageResponseResult("trans to google address success", googleAddr);
    }

}
