/*
 * Serves one HTTP request read from an input stream and answers it on an output stream. run calls
 * processRequest, which reads the raw request into a fixed-size buffer, parses the method, URI,
 * query string and POST body, then dispatches on the method code. The URI, minus its leading
 * slash, is tried as the name of a RequestProcessor class that receives this handler and the
 * output stream; a GET falls back to sending a resource under the web root when no such class
 * exists. Status codes travel back through responseCode, and any code other than 200 makes
 * processRequest append an HTML error page built by buildErrorResponse and buildHeader. totalRead
 * is never reset and both streams are closed at the end, so an instance serves a single request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Date;
import java.util.NoSuchElementException;

public class RequestHandler implements Runnable {
    protected static Logger log = Logger.getLogger(RequestHandler.class);
    /**
     * Method code set by parseMethod: 1 for GET, 2 for POST, 0 for anything else; processRequest
     * dispatches on it.
     */
    protected int requestMethod;
    /**
     * Request target cut from the request line, then stripped of its query string and leading
     * slash, with the default page appended when it ends in '/'; createHandler uses it as a class
     * name.
     */
    public String requestUri;
    /**
     * Trimmed body of a POST; parseContentLength clears it before parseMethod sets it.
     */
    protected String postData;
    protected HttpMessage requestHeader;
    /**
     * processRequest seeds this with 500 to mean "not yet decided"; readRequest or parseMethod
     * overwrite it on early failure, and the handlers set the final code.
     */
    protected int responseCode;
    protected String rawRequest;
    /**
     * Query parameters, not URL-decoded; stays null when the URI has no '?'.
     */
    protected ExtendedList params;
    /**
     * Bytes stored in buffer so far; nothing resets it between requests.
     */
    protected int totalRead;
    /**
     * Scratch space for the error page body; buildErrorResponse swaps in a larger array when a
     * long URI needs room.
     */
    protected byte headerBuffer[];
    protected InputStream inputStream;
    protected OutputStream outputStream;
    public ServerBase config;
    /**
     * Refers to the same object as config.
     */
    public ServerBase uiKey;
    protected Object lock;
    protected int bufferSize;
    /**
     * Holds the whole raw request, so its length caps the request size; readRequest answers 413
     * beyond it.
     */
    protected byte buffer[];
    protected String webRoot;
    protected int timeout;

    public RequestHandler(InputStream inputStream, OutputStream outputStream, ServerBase config, Object lock, String webRoot, int timeout) {
        this.totalRead = 0;
        headerBuffer = new byte[512];
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.config = config;
        this.uiKey = config;
        this.lock = lock;
        // The request buffer takes its length from config.socketTimeout.
        bufferSize = this.config.socketTimeout;
        buffer = new byte[bufferSize];
        totalRead = 0;
        this.webRoot = webRoot;
        this.timeout = timeout;
        // These flags live on the shared static logger, so every construction silences debug and
        // info output for all instances, and the debugOn branches, including the next line, are
        // skipped.
        log.debugOn = false;
        log.infoOn = false;
        if (log.debugOn) log.debug("constructor");
    }

    /**
     * Writes the header byte by byte into a 384-byte scratch array and returns a copy trimmed to
     * the bytes used, so everything written must fit in 384 bytes. Layout: BYTES_HTTP_10, three
     * status digits, a space, the reason, CRLF, Date, Server and Content-type lines, an optional
     * Content-Length line, then the empty line.
     */
    public byte[] buildHeader(int responseCode, String strResponse, String mime_type, int contentLength) {
        byte response[] = new byte[384];
        System.arraycopy(ServerBase.BYTES_HTTP_10, 0, response, 0, ServerBase.BYTES_HTTP_10.length);
        int pointer = ServerBase.BYTES_HTTP_10.length;
        // writeStatusCode fills exactly three digits, hence the fixed step of 3.
        writeStatusCode(responseCode, response, pointer);
        pointer += 3;
        // 32 is a space; each 13, 10 pair below is CR LF.
        response[pointer++] = 32;
        System.arraycopy(strResponse.getBytes(), 0, response, pointer, strResponse.length());
        pointer += strResponse.length();
        response[pointer++] = 13;
        response[pointer++] = 10;
        byte values[] = ("Date: " + new Date() + "\r\nServer: MaAd WWW/0.1\r\nContent-type: ").getBytes();
        System.arraycopy(values, 0, response, pointer, values.length);
        pointer += values.length;
        System.arraycopy(mime_type.getBytes(), 0, response, pointer, mime_type.length());
        pointer += mime_type.length();
        response[pointer++] = 13;
        response[pointer++] = 10;
        // A length of 0 or less omits Content-Length; buildErrorResponse passes 0, so error pages
        // go out without it.
        if (contentLength > 0) {
            System.arraycopy(ServerBase.BYTES_CONTENT_LENGTH, 0, response, pointer, ServerBase.BYTES_CONTENT_LENGTH.length);
            pointer += ServerBase.BYTES_CONTENT_LENGTH.length;
            // writeInt returns the digit count, e.g. 1234 moves pointer forward by 4.
            pointer += writeInt(contentLength, response, pointer);
            response[pointer++] = 13;
            response[pointer++] = 10;
        }
        // The empty line that ends the header.
        response[pointer++] = 13;
        response[pointer++] = 10;
        byte newRes[] = new byte[pointer];
        System.arraycopy(response, 0, newRes, 0, pointer);
        return newRes;
    }

    public byte[] buildResponse(String mime_type, int contentLength) {
        // Header for a 200 OK reply.
        return buildHeader(200, "OK", mime_type, contentLength);
    }

    /**
     * Finds the header by searching a lowercased copy of rawRequest, then parses the text up to
     * the next CRLF; returns -1 when the header is missing or its value is empty. Example:
     * "content-length: 42\r\n" gives 42. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int parseContentLength() {
        int contentLength = -1;
        int start = rawRequest.toLowerCase().indexOf("Content-Length: ".toLowerCase());
        // Cleared here; parseMethod sets it from the body once reading is done.
        postData = null;
        if (start != -1) {
            int end = rawRequest.indexOf("\r\n", start);
            // 16 is the length of "Content-Length: ", so the value starts right after the label
            // and its space.
            String strContentLength = rawRequest.substring(start + 16, end);
            if (strContentLength != null && strContentLength.length() != 0)
                contentLength = Integer.parseInt(strContentLength);
        }
        return contentLength;
    }

    /**
     * Chooses a MIME type by file suffix. The match is case-sensitive, so "INDEX.HTML" falls
     * through to text/plain, as do unknown and missing suffixes.
     */
    public static String getMimeType(String fileName) {
        if (fileName.endsWith(".html") || fileName.endsWith(".htm"))
            return "text/html";
        if (fileName.endsWith(".xml"))
            return "text/xml";
        if (fileName.endsWith(".class"))
            return "application/octet-stream";
        if (fileName.endsWith(".gif"))
            return "image/gif";
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"))
            return "image/jpeg";
        if (fileName.endsWith(".png"))
            return "image/png";
        if (fileName.endsWith(".bmp"))
            return ServerBase.MIME_BMP;
        if (fileName.endsWith(".mp3"))
            return "audio/mpeg";
        if (fileName.endsWith(".mpeg"))
            return "video/mpeg";
        if (fileName.endsWith(".mov"))
            return "video/quicktime";
        else if (fileName.endsWith(".json"))
            return "application/json";
        else
            return "text/plain";
    }

    // writes the decimal digits of value and returns how many bytes were written
    private static int writeInt(int value, byte buffer[], int pointer) {
        // i counts the bytes written, minus sign included; k becomes 1 at the first digit written,
        // so later zeros are kept while leading zeros are skipped.
        int i;
        int k;
        if (value != 0) {
            i = 0;
            if (value < 0) {
                // 45 is '-'; the sign counts as one written byte.
                buffer[pointer++] = 45;
                value = -value;
                i = 1;
            }
            k = 0;
            // Steps through powers of ten from 1,000,000,000, the largest that fits in an int,
            // down to 1. Example 1205: nothing is written until 1000, then 1, 2, 0, 5 go out and 4
            // is returned.
            for (int decimalPlace = 0x3b9aca00; decimalPlace > 0; decimalPlace /= 10)
                if (k != 0 || value >= decimalPlace) {
                    int n = value / decimalPlace;
                    // 48 is '0', so n from 0 to 9 becomes its ASCII digit.
                    buffer[pointer++] = (byte) (48 + n);
                    i++;
                    k = 1;
                    value -= n * decimalPlace;
                }

        } else {
            // The loop never emits anything for zero because k stays 0, so '0' is written here.
            buffer[pointer++] = 48;
            i = 1;
        }
        return i;
    }

    /**
     * Writes exactly three ASCII digits, hundreds first, so the code must lie between 100 and 999.
     * Example 413: a=4 leaves 13, a=1 leaves 3, giving '4','1','3'.
     */
    protected static void writeStatusCode(int code, byte buffer[], int pointer) {
        int a = code / 100;
        buffer[pointer++] = (byte) (48 + a);
        code -= a * 100;
        a = code / 10;
        buffer[pointer++] = (byte) (48 + a);
        code -= a * 10;
        buffer[pointer++] = (byte) (48 + code);
    }

    /**
     * Splits requestUri at the first '?' into path and params. The URI is URL-decoded only when it
     * has no literal '?', so an encoded "%3F" then becomes the separator, while a URI that already
     * contains '?' keeps its escapes; parameter values are never decoded here.
     */
    protected void parseQueryString() {
        int pos = requestUri.indexOf('?');
        if (pos == -1) {
            requestUri = urlDecode(requestUri);
            pos = requestUri.indexOf('?');
        }
        if (pos != -1) {
            // A new list is made only when a '?' exists; otherwise params keeps its previous
            // value.
            params = new ExtendedList();
            String query = requestUri.substring(pos + 1, requestUri.length());
            requestUri = requestUri.substring(0, pos);
            String q[] = StringSplitter.split(query, "&");
            // Example: "a=1&b=2" yields a=1 and b=2; a pair whose split or indexing throws is
            // silently dropped by the empty catch.
            for (int i = 0; i < q.length; i++)
                try {
                    GetPostElement postElement = createParam();
                    String[] d1 = StringSplitter.split(q[i], "=");
                    postElement.name = d1[0];
                    postElement.value = d1[1];
                    params.add(postElement);
                } catch (Exception ex) {
                }
        }
    }

    private GetPostElement createParam() {
        return new GetPostElement();
    }

    /**
     * Parses form-encoded POST content into name/value elements, URL-decoding both parts; a pair
     * without a second token gets an empty value.
     */
    protected ExtendedList parseQuery(String postContent) {
        ExtendedList v = new ExtendedList();
        GetPostElement postElement = new GetPostElement();
        Tokenizer st = new Tokenizer(postContent, "&");
        while (st.hasMoreTokens())
            try {
                String t = st.nextToken();
                Tokenizer st2 = new Tokenizer(t, "=");
                postElement.name = urlDecode(st2.nextToken());
                if (st2.hasMoreTokens())
                    postElement.value = urlDecode(st2.nextToken());
                else
                    postElement.value = "";
                v.add(postElement);
                // A fresh element follows only a successful add; after a NoSuchElementException
                // the same element is cleared and reused for the next token.
                postElement = new GetPostElement();
            } catch (NoSuchElementException ex) {
                postElement.name = "";
                postElement.value = "";
            }
        return v;
    }

    /**
     * Replaces the five HTML-special characters with entities so the requested URI can be echoed
     * into the error page as plain text.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a complete error reply. The HTML body is assembled in headerBuffer: opening markup,
     * the three-digit code, the reason phrase, closing markup, and, when requestUri is set,
     * BYTES_NOT_FOUND with the escaped URI and CRLF. A header from buildHeader with the same code
     * and reason, and no Content-Length, is placed in front.
     */
    protected byte[] buildErrorResponse(int code) {
        System.arraycopy(ServerBase.BYTES_BODY_OPEN, 0, headerBuffer, 0, ServerBase.BYTES_BODY_OPEN.length);
        int pointer = ServerBase.BYTES_BODY_OPEN.length;
        writeStatusCode(code, headerBuffer, pointer);
        pointer += 3;
        headerBuffer[pointer++] = 32;
        String abbrDescription = null;
        // Codes not listed, such as 0 from parseMethod, fall through to "Unknown Error".
        switch (code) {
            case 400:
                abbrDescription = "Bad Request";
                break;

            case 401:
                abbrDescription = "Unathorized";
                break;

            case 403:
                abbrDescription = "Forbidden";
                break;

            case 404:
                abbrDescription = "Not Found";
                break;

            case 413:
                abbrDescription = "Request Entity Too Large";
                break;

            case 415:
                abbrDescription = "Unsupported Media Type";
                break;

            case 500:
                abbrDescription = "Internal Server Errord";
                break;

            case 501:
                abbrDescription = "Not Implemented";
                break;

            case 503:
                abbrDescription = "Service Unavailable";
                break;
        }
        if (abbrDescription == null)
            abbrDescription = "Unknown Error";
        if (log.debugOn)
            log.debug("errorDescription: " + abbrDescription);
        byte description[] = abbrDescription.getBytes();
        System.arraycopy(description, 0, headerBuffer, pointer, description.length);
        pointer += description.length;
        System.arraycopy(ServerBase.BYTES_H1_CLOSE, 0, headerBuffer, pointer, ServerBase.BYTES_H1_CLOSE.length);
        pointer += ServerBase.BYTES_H1_CLOSE.length;
        if (requestUri != null) {
            System.arraycopy(ServerBase.BYTES_NOT_FOUND, 0, headerBuffer, pointer, ServerBase.BYTES_NOT_FOUND.length);
            pointer += ServerBase.BYTES_NOT_FOUND.length;
            byte uri[] = escapeHtml(requestUri).getBytes();
            // The escaped URI has no length bound, so headerBuffer is grown to hold it plus CRLF
            // and the closing markup; the bytes already written are copied, and the larger array
            // stays in the field.
            if (headerBuffer.length < pointer + uri.length + 2 + ServerBase.BYTES_BODY_CLOSE.length) {
                byte grown[] = new byte[pointer + uri.length + 2 + ServerBase.BYTES_BODY_CLOSE.length];
                System.arraycopy(headerBuffer, 0, grown, 0, pointer);
                headerBuffer = grown;
            }
            System.arraycopy(uri, 0, headerBuffer, pointer, uri.length);
            pointer += uri.length;
            headerBuffer[pointer++] = 13;
            headerBuffer[pointer++] = 10;
        }
        System.arraycopy(ServerBase.BYTES_BODY_CLOSE, 0, headerBuffer, pointer, ServerBase.BYTES_BODY_CLOSE.length);
        pointer += ServerBase.BYTES_BODY_CLOSE.length;
        byte h[] = buildHeader(code, abbrDescription, "text/html", 0);
        byte newRes[] = new byte[h.length + pointer];
        System.arraycopy(h, 0, newRes, 0, h.length);
        // Only the first pointer bytes of headerBuffer belong to this body.
        System.arraycopy(headerBuffer, 0, newRes, h.length, pointer);
        return newRes;
    }

    /**
     * Tries the URI as a RequestProcessor class whose processGet supplies the status; when no such
     * class exists the URI is served as a resource under config.getWebRoot(). The result stays 400
     * on an IOException, an IllegalArgumentException or any other exception, while instantiation
     * and access failures give 401.
     */
    protected int handleGet() {
        int result = 400;
        try{
            result = createHandler(requestUri).processGet(params);
        }catch (IOException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            log.fatalException("could not handleGet request", ex);
        } catch (ClassNotFoundException cnfe) {
            // no handler class for this URI: serve it as a resource instead
            String fileName = config.getWebRoot() + requestUri;
            try {
                if (log.debugOn)
                    log.debug("processGetRequest requestURI: " + requestUri);
                if (config.isRunning()) {
                    throw new RuntimeException("UseFileSystemAccess not impl");
                } else {
                    // A null stream from ResourceLoader makes sendFile answer 404.
                    InputStream fis = ResourceLoader.getInstance().openResource(fileName);
                    result = sendFile(fis, fileName);
                }
            } catch (IOException x) {
                x.printStackTrace();
            }
        } catch (InstantiationException ex1) {
            log.fatal(requestUri + " " + "InstantiationException: "
                    + ex1.getMessage());
            result = 401;
        } catch (IllegalAccessException ex1) {
            log.fatal((new StringBuilder()).append(requestUri).append(" ").append("illegalaccessexception: ").append(ex1.getMessage()).toString());
            result = 401;
        } catch (Exception exc) {
            log.fatalException("could not handleGet request", exc);
        }
        return result;
    }

    /**
     * Reads the whole stream into memory through buffer, then writes a 200 header carrying the
     * exact length, followed by the bytes. result is set to 403 before writing, so a
     * SocketException during the transfer returns 403. The finally block closes the stream on
     * every path, and other IOExceptions reach the caller.
     */
    protected int sendFile(InputStream fin, String fileName) throws IOException {
        if (log.debugOn)
            log.debug("processGetRequest requestURI: " + requestUri);
        int result = 0;
        if (fin == null) {
            if (log.debugOn)
                log.debug("processGetRequest: file does not exist: " + fileName + " ");
            result = 404;
        } else {
            result = 403;

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int read;
                while ((read = fin.read(buffer))>=0) {
                    baos.write(buffer, 0, read);
                }
                byte[] res = baos.toByteArray();
                outputStream.write(buildResponse(getMimeType(fileName), res.length));
                outputStream.write(res);
            } catch (SocketException e) {
                return result;
            } finally {
                fin.close();
            }
            if (log.debugOn)
                log.debug("processGetRequest: end get");
            result = 200;
        }
        return result;
    }

    /**
     * Creates the handler for the URI and, only for method code 2, gives it the decoded form
     * fields of postData; other codes create the handler without calling it. A missing class maps
     * to 404, instantiation failure to 501 and access failure to 401, while I/O and null-pointer
     * failures escape as HttpException.
     */
    protected int handlePost() {
        log.debugLn("processPostRequest called for requestURI:" + requestUri);
        log.debugLn("processPostRequest called for requestMethod:" + requestMethod);
        int rc = 200;
        RequestProcessor infoHandler;

        try {
            infoHandler = createHandler(requestUri);
            if (requestMethod == 2) {
                infoHandler.processPost(parseQuery(postData));
            }

        } catch (ClassNotFoundException cnfe) {
            log.fatal(requestUri + " " + "classnotfoundexception: " + cnfe.getMessage());
            rc = 404;
        } catch (InstantiationException ie) {
            log.fatal(requestUri + " " + "instantiationexception:"
                    + ie.getMessage());
            rc = 501;
        } catch (IllegalAccessException iae) {
            log.fatal(requestUri + " " + "illegalaccessexception: "
                    + iae.getMessage());
            rc = 401;
        } catch (IOException ioe) {
            log.fatalException(requestUri + " " + "ioexception: "
                    + ioe.getMessage(), ioe);
            throw new HttpException("Socket failure");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new HttpException("error: " + requestUri);
        } finally {
            // The output is closed only on 200; for any other code it stays open so processRequest
            // can still write the error page.
            try {
                outputStream.flush();
                if (!isNotOk(rc))
                    outputStream.close();
            } catch (IOException ex) {
            }
        }
        return rc;
    }

    // instantiates the handler class named by the request URI
    protected RequestProcessor createHandler(String uri) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
        Class clazz = null;
        try {
            // The class is loaded through this class's loader without running its static
            // initializers; a class that is not a RequestProcessor is reported as
            // ClassNotFoundException, which sends handleGet to the file fallback.
            clazz = Class.forName(uri, false, RequestHandler.class.getClassLoader());
            if (!RequestProcessor.class.isAssignableFrom(clazz))
                throw new ClassNotFoundException(uri);
        } catch (ClassNotFoundException ex) {
            throw ex;
        }
        // newInstance needs an accessible no-argument constructor; the instance gets this handler
        // and the output stream before it is returned.
        RequestProcessor infoHandler = (RequestProcessor) clazz.newInstance();
        infoHandler.setRequestHandler(this);
        infoHandler.setOutputStream(outputStream);
        return infoHandler;
    }

    /**
     * Runs one request end to end. readRequest replaces the 500 only on early failure, and
     * dispatch happens only while it is still 500: code 1 goes to handleGet, codes 2 to 5 go to
     * handlePost, and anything else becomes 415. Any final code other than 200 writes an error
     * page, and then both streams are flushed and closed.
     */
    protected void processRequest() {
        if (log.debugOn)
            log.debug("processRequest called");
        responseCode = 500;
        try {
            readRequestSafely();
            if (log.debugOn)
                log.debug("responseMess:" + responseCode);
            if (responseCode == 500) {
                boolean flagInited = false;
                switch (requestMethod) {
                    default:
                        break;

                    case 1:
                        flagInited = true;
                        responseCode = handleGet();
                        break;

                    case 2:
                        flagInited = true;
                        responseCode = handlePost();
                        break;

                    case 5:
                        flagInited = true;
                        responseCode = handlePost();
                        break;

                    case 4:
                        flagInited = true;
                        responseCode = handlePost();
                        break;

                    case 3:
                        flagInited = true;
                        responseCode = handlePost();
                        break;
                }
                if (!flagInited)
                    responseCode = 415;
            }
            if (isNotOk(responseCode)) {
                byte buff[] = buildErrorResponse(responseCode);
                outputStream.write(buff);
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            System.gc();
        } catch (IOException ex) {
            System.gc();
            // An I/O error whose message starts with this abort text ends the request quietly; any
            // other is logged with the raw request and rethrown as HttpException, which run
            // reports.
            if (!ex.getMessage().startsWith("Software caused connection abort")) {
                log.fatal("request: " + rawRequest);
                throw new HttpException("Socket failure -> " + ex.getMessage());
            }
        }
    }
    /**
     * Only 200 counts as success; every other code, 0 included, produces an error page.
     */
    protected boolean isNotOk(int responseCode) {
        return responseCode != 200;
    }

    /**
     * Socket timeouts arrive as InterruptedIOException and escape as HttpException; any other
     * failure is only logged, and responseCode keeps its value.
     */
    protected void readRequestSafely() {
        try {
            readRequest();
        } catch (java.io.InterruptedIOException iioe) {
            iioe.printStackTrace();
            log.fatal("interruptedioexception: " + iioe.getMessage());
            throw new HttpException("Socket Timeout: " + iioe.getMessage());
        } catch (IOException ex) {
            log.fatal("ioexception: " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            log.fatal("Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Tests the first byte of the buffer field, which callers also pass as the argument: 'p' (112)
     * or 'P' (80). Any method beginning with P passes here, and parseMethod sorts it out later.
     */
    protected boolean isPostMethod(byte[] buffer2) {
        return buffer[0] == 112 || buffer[0] == 80;
    }

    /**
     * Accepts 'G' (71), 'g' (103) or a P; only the first byte is tested.
     */
    protected boolean isSupportedMethod(byte[] buffer2) {
        return buffer[0] == 71 || buffer[0] == 103 || isPostMethod(buffer2);
    }

    // reads until the header end, or for POST until header plus Content-Length bytes are in
    protected void readRequest() throws IOException {
        // Reads in chunks of up to 256 bytes. Without a body, reading stops at the blank line. For
        // a P-method it first waits for the header end, then parses Content-Length, then polls
        // every 5 ms until the body is complete or the stream ends. Early failures set
        // responseCode to 400, 413 or 415 and return.
        if (log.debugOn)
            log.debug("readRequest");
        boolean endReading = false;
        boolean contentLengthDefined = false;
        int contentLength = -1;
        int headerLength = -1;
        byte[] is = new byte[256];
        int readLength;
        while (!endReading) {
            readLength = inputStream.read(is);
            // End of stream is an error unless a POST already knows its length; in that case the
            // completion test below treats -1 as finished.
            if (readLength == -1 && !(contentLengthDefined && contentLength != -1)) {
                responseCode = 400;
                return;
            }
            // The request must fit in buffer; on overflow 413 is set and whatever is already
            // available is skipped.
            if (buffer.length < totalRead + readLength) {
                responseCode = 413;
                inputStream.skip(inputStream.available());
                log.fatal("buffer.length < totalRead + readLength: " + buffer.length + " < " + totalRead + "+" + readLength);
                return;
            }
            if (readLength > 0) {
                try {
                    System.arraycopy(is, 0, buffer, totalRead,
                             readLength);
                } catch (IndexOutOfBoundsException e) {
                    log.fatal("_readRequest: IndexOutOfBoundsException:" +
                        " is.length: " + is.length +
                        " buffer.length: " + buffer.length +
                        " totalRead: " + totalRead +
                        " readLength: " + readLength +
                        " read: " + new String(buffer, 0, buffer.length));
                    throw e;
                }
            } else {
                log.fatal("_readRequest: readLength<=0:" +
                    " is.length: " + is.length +
                    " buffer.length: " + buffer.length +
                    " totalRead: " + totalRead +
                    " readLength: " + readLength +
                    " read: " + new String(buffer, 0, buffer.length));
            }
            // The first chunk decides the method: a P-method expects a body, and one starting with
            // neither G nor P is refused with 415.
            if (totalRead == 0) {
                contentLengthDefined = isPostMethod(buffer);
                if (!contentLengthDefined) {
                    if (!isSupportedMethod(buffer)) {
                        responseCode = 415;
                        inputStream.skip(inputStream.available());
                        return;
                    }
                }
            }
            if (readLength > 0)
                totalRead += readLength;
            if (contentLengthDefined && contentLength == -1) {
                rawRequest = new String(buffer, 0, totalRead);
                // indexOf finds the CRLF that ends the last header line, and adding 4 skips
                // CRLFCRLF, so headerLength becomes the body's start. Example: a 60-byte header
                // with Content-Length: 7 completes at totalRead 67, or 69 with a trailing CRLF.
                headerLength = rawRequest.indexOf("\r\n\r");
                if (headerLength == -1) {
                    continue;
                }
                headerLength += 4;
                contentLength = parseContentLength();
                if (contentLength == -1) {
                    responseCode = 400;
                    inputStream.skip(inputStream.available());
                    return;
                }
                if (headerLength + contentLength + 2 == totalRead || headerLength + contentLength == totalRead)
                    endReading = true;
            } else {
                if (contentLengthDefined) {
                    if (headerLength + contentLength + 2 == totalRead || headerLength + contentLength == totalRead || readLength == -1)
                        endReading = true;
                    if (!endReading)
                        try {
                            // More body bytes are due, so wait briefly before reading again.
                            Thread.sleep(5L);
                        }
                        catch (Exception ex) {
                        if (log.debugOn)
                            ex.printStackTrace();
                    }
                } else
                if (totalRead > 3 && buffer[totalRead - 4] == 13 && buffer[totalRead - 3] == 10 && buffer[totalRead - 2] == 13 && buffer[totalRead - 1] == 10) {
                    // Leftover available bytes are discarded, and headerLength points at the CRLF
                    // ending the last header line, so requestHeader leaves out the blank line.
                    inputStream.skip(inputStream.available());
                    endReading = true;
                    if (headerLength == -1)
                        headerLength = totalRead - 4;
                }
            }
        }
        rawRequest = new String(buffer, 0, totalRead);
        // parseMethod turns headerLength into the URI's start offset: 4 after "GET ", 5 after
        // "POST ", or -1.
        headerLength = parseMethod(headerLength);
        if (headerLength != -1) {
            // Example: "GET /docs/?x=1 HTTP/1.0" gives "/docs/?x=1", then "/docs/" with x=1; the
            // default page is appended and the leading slash removed.
            requestUri = rawRequest.substring(headerLength, rawRequest.indexOf(' ', headerLength));
            parseQueryString();
            if (requestUri.endsWith("/")) {
                requestUri += config.getDefaultPage();
            }
            if (requestUri.charAt(0) == '/')
                requestUri = requestUri.substring(1);
        }
    }

    // returns the offset of the URI after the method name, or -1 for an unsupported method
    protected int parseMethod(int startHeaderPosition) {
        // The method word is matched case-insensitively. GET and POST both keep rawRequest up to
        // startHeaderPosition as the header, and POST also takes everything after it, trimmed, as
        // postData. Any other method sets responseCode to 0, so processRequest skips dispatch.
        int headerLength;
        if (rawRequest.regionMatches(true, 0, "get ", 0, "get ".length())) {
            requestHeader = new HttpMessage(rawRequest.substring(0, startHeaderPosition));
            requestMethod = 1;
            headerLength = "get ".length();
        } else
        if (rawRequest.regionMatches(true, 0, "post ", 0, "post ".length())) {
            if (log.debugOn)
                log.debug("post request");
            requestHeader = new HttpMessage(rawRequest.substring(0, startHeaderPosition));
            postData = rawRequest.substring(startHeaderPosition);
            postData = postData.trim();
            requestMethod = 2;
            headerLength = "post ".length();
        } else {
            requestMethod = 0;
            headerLength = -1;
            responseCode = 0;
        }
        return headerLength;
    }


    /**
     * Thread entry point: clears rawRequest, runs processRequest, and passes anything it throws,
     * HttpException included, to ErrorReporter instead of letting it escape run.
     */
    @Override
    public void run() {
        if (log.debugOn)
            log.debugLn("run called");
        rawRequest = null;
        try {
            processRequest();
        } catch (Exception exc) {
            ErrorReporter.report(exc);
        }
        if (log.debugOn)
            log.debug("end of run");
    }

    /**
     * Decodes %XY escapes and '+' in one pass over the bytes. The output is sized as the input
     * length minus two per '%', because each three-byte escape yields one byte, so every '%' needs
     * two characters after it. Bytes come from and return through the platform default charset.
     */
    public static String urlDecode(String sEncoded) {
        byte bufferIn[] = sEncoded.getBytes();
        int numBytePct = 0;
        for (int i = 0; i < bufferIn.length; i++) {
            // 37 is '%'.
            if ((bufferIn[i] & 0xff) == 37)
                numBytePct++;
        }
        byte bufferOut[] = new byte[bufferIn.length - (numBytePct << 1)];
        int j = 0;
        for (int i = 0; i < bufferIn.length; i++) {
            if ((bufferIn[i] & 0xff) != 37) {
                // 43 is '+', which becomes a space (32).
                if (bufferIn[i] == 43)
                    bufferIn[i] = 32;
                bufferOut[j] = bufferIn[i];
            } else {
                // letters are shifted so that their low nibble gives the hex digit value
                bufferIn[++i] -= (bufferIn[i] > 64) ? 7 : 48;
                // Example "%4a": '4' (52) minus 48 is 4, giving 0x40; 'a' (97) minus 7 is 90, or
                // 0x5A, whose low nibble 0xA makes 0x4A.
                bufferOut[j] = (byte) ((bufferIn[i] & 0xf) << 4);
                bufferIn[++i] -= (bufferIn[i] > 64) ? 7 : 48;
                bufferOut[j] += (byte) (bufferIn[i] & 0xf);
            }
            j++;
        }
        return new String(bufferOut);
    }

    /**
     * Null until parseMethod recognizes GET or POST.
     */
    public HttpMessage getRequestHeader() {
        return requestHeader;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
