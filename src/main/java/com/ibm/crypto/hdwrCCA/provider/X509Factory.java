package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.BASE64Decoder;
import com.ibm.security.pkcs7.SignedData;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.X509CRLImpl;
import com.ibm.security.x509.X509CertImpl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class X509Factory extends CertificateFactorySpi {
	
	public static final String BEGIN_CERT = decode("");

	private String label = null;

	public static final String END_CERT = decode("");

	protected static final String BEGIN_CRL = decode("");

	protected static final String END_CRL = decode("");

	protected static final String ENCODING_MARKER = decode("");

	/**
	 * The list of encodings.
	 */
	private ArrayList encodingNames = null;

	/**
	 * The iterator over the list of Encodings
	 */
	private Iterator encodingIterator = null;

	/**
	 * Characters that mark the end of a line; empty, so every line read
	 * counts as terminated.
	 */
	private static char[] lineTerminatorChars = new char[] {};

	/**
	 * This defines the pre-allocted capacity to a string buffer into which a
	 * line read from an input stream.
	 */
	private static int lineCapacity = 80;

	/**
	 * Initializes the list of encodings
	 */
	{
		encodingNames = new ArrayList(2);
		encodingNames.add(strings[25]);
		encodingNames.add(strings[26]);
		encodingIterator = Collections.unmodifiableList(encodingNames)
				.iterator();
	}

	public X509Factory() {
	}

	/*
	 * This method generates an X509 certificate from the specified input or
	 * throws an exception if the input does not contain a DER or PEM Base64
	 * X509 certificate.
	 * 
	 * @param inputStream the input stream with the data to be parsed
	 * 
	 * @return a certificate parsed from the given input
	 * 
	 * @throws CertificateException on parsing errors.
	 */
	public Certificate engineGenerateCertificate(InputStream inputStream)
			throws CertificateException {

		byte[] buf = null;
		InputStream istream;
		X509CertImpl x509Cert;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[44], inputStream);

		try {

			// Check for null input stream

			if (inputStream == null) {
				if (debug != null)
					debug.text(Debug.TYPE_PUBLIC, debugTag, strings[50],
							strings[47]);
				throw new CertificateException(strings[49]);
			}

			// Copy entire input to a byte[] for multiple passes
			if (!inputStream.markSupported()) {
				buf = readAllBytes(new BufferedInputStream(inputStream));
				istream = new ByteArrayInputStream(buf);
			} else {
				// guaranteed to support mark() and reset()
				istream = inputStream;
			}

			if (isBase64Encoded(istream)) {
				buf = readPemBody(istream);
				x509Cert = new X509CertImpl(buf);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[48], x509Cert);
				return x509Cert;

			} else {
				x509Cert = new X509CertImpl(istream);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[46], x509Cert);
				return x509Cert;
			}

		} catch (IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[45], e);
			throw new CertificateException(e.getMessage());
		}
	}

	/*
	 * This method generates X509 certificates from the specified input or
	 * throws an exception if the input does not contain a DER or PEM Base64
	 * X509 certificate or a PKCS7 structure holding DER X509 certificates.
	 * 
	 * @param inputStream the input stream with the data to be parsed
	 * 
	 * @return a collection of certificates parsed from the given input
	 * 
	 * @throws CertificateException on parsing errors.
	 */
	public Collection engineGenerateCertificates(InputStream inputStream)
			throws CertificateException {

		byte[] buf = null;
		InputStream istream;
		Collection certificates;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[56], inputStream);

		try {
			// Check for null input stream

			if (inputStream == null) {
				if (debug != null)
					debug.text(Debug.TYPE_PUBLIC, debugTag, strings[55],
							strings[52]);
				throw new CertificateException(strings[54]);
			}

			// Copy entire input to a byte[] for multiple passes
			if (!inputStream.markSupported()) {
				buf = readAllBytes(new BufferedInputStream(inputStream));
				istream = new ByteArrayInputStream(buf);
			} else {
				// guaranteed to support mark() and reset()
				istream = inputStream;
			}

			if (isBase64Encoded(istream)) {
				buf = readPemBody(istream);
				certificates = loadCertificates(new ByteArrayInputStream(buf));
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[51],
							certificates);
				return certificates;

			} else {
				certificates = loadCertificates(istream);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[53],
							certificates);
				return certificates;
			}

		} catch (IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[57], e);
			throw new CertificateException(e.getMessage());
		}

	}

	/*
	 * This method generates an X509 CRL from the specified input or throws an
	 * exception if the input does not contain a DER or PEM Base64 X509 CRL.
	 * 
	 * @param inputStream the input stream with the data to be parsed
	 * 
	 * @return a CRL parsed from the given input
	 * 
	 * @throws CRLException on parsing errors.
	 */
	public CRL engineGenerateCRL(InputStream inputStream) throws CRLException {

		byte[] buf = null;
		InputStream istream;
		X509CRLImpl x509CRL;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[70], inputStream);

		try {
			// Check for null input stream

			if (inputStream == null) {
				if (debug != null)
					debug.text(Debug.TYPE_PUBLIC, debugTag, strings[68],
							strings[73]);
				throw new CRLException(strings[69]);
			}

			// Copy entire input to a byte[] for multiple passes
			if (!inputStream.markSupported()) {
				buf = readAllBytes(new BufferedInputStream(inputStream));
				istream = new ByteArrayInputStream(buf);
			} else {
				// guaranteed to support mark() and reset()
				istream = inputStream;
			}

			if (isBase64Encoded(istream)) {
				buf = readPemBody(istream);
				x509CRL = new X509CRLImpl(buf);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[67], x509CRL);
				return x509CRL;

			} else {
				x509CRL = new X509CRLImpl(istream);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[72], x509CRL);
				return x509CRL;
			}

		} catch (IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[71], e);
			throw new CRLException(e.getMessage());
		}

	}

	/*
	 * This method generates X509 CRLs from the specified input or throws an
	 * exception if the input is not a DER or PEM Base64 X509 CRL or a PKCS7
	 * structure holding DER X509 CRLs.
	 * 
	 * @param inputStream the input stream with the data to be parsed
	 * 
	 * @return a collection of CRLs parsed from the given input
	 * 
	 * @throws CRLException on parsing errors.
	 */
	public Collection engineGenerateCRLs(InputStream inputStream)
			throws CRLException {

		byte[] buf;
		InputStream istream;
		Collection crls;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[139], inputStream);

		try {
			// Check for null input stream

			if (inputStream == null) {
				if (debug != null)
					debug.text(Debug.TYPE_PUBLIC, debugTag, strings[135],
							strings[138]);
				throw new CRLException(strings[133]);
			}

			// Copy entire input to a byte[] for multiple passes
			if (!inputStream.markSupported()) {
				buf = readAllBytes(new BufferedInputStream(inputStream));
				istream = new ByteArrayInputStream(buf);
			} else {
				// guaranteed to support mark() and reset()
				istream = inputStream;
			}

			if (isBase64Encoded(istream)) {
				buf = readPemBody(istream);
				crls = loadCRLs(new ByteArrayInputStream(buf));
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[137],
							crls);
				return crls;

			} else {
				crls = loadCRLs(istream);
				if (debug != null)
					debug.entry(Debug.TYPE_FINE, debugTag, strings[134],
							crls);
				return crls;
			}

		} catch (IOException e) {
			if (debug != null)
				debug.entry(Debug.TYPE_FINE, debugTag, strings[136], e);
			throw new CRLException(e.getMessage());
		}
	}

	// Parse a single DER certificate or, failing that, the certificates
	// of a PKCS7 SignedData structure.
	private Collection loadCertificates(InputStream inputStream)
			throws CertificateException {
		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[108], inputStream);

		try { // try to parse as a certificate first
			inputStream.mark(inputStream.available());
			X509CertImpl cert = new X509CertImpl(inputStream);
			List c = Arrays.asList(new X509Certificate[] { cert });
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugTag, strings[109], c);
			return c;
		} catch (CertificateException ce) { // otherwise parse as PKCS7

			try { // reset the stream
				inputStream.reset();
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);

				// Parse the stream as a PKCS7 type
				SignedData pkcs7 = new SignedData(data);
				X509Certificate[] certList = pkcs7.getCertificates();

				// Handle the possibility of a missing optional PKCS7 field
				if (certList == null) {
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[111],
								(new ArrayList<X509Certificate>(0)));
					return new ArrayList<X509Certificate>(0);
				} else {
					List c = Arrays.asList(certList);
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[107], c);
					return c;
				}

			} catch (IOException ioe) {
				if (debug != null)
					debug.exception(8192L, debugTag, strings[110],
							ioe);
				throw new CertificateException(ioe.getMessage());
			}

		} catch (IOException ioe) {
			if (debug != null)
				debug.exception(8192L, debugTag, strings[106], ioe);
			throw new CertificateException(ioe.getMessage());
		}
	}

	// Parse a single DER CRL or, failing that, the CRLs of a PKCS7
	// SignedData structure.
	private Collection loadCRLs(InputStream inputStream) throws CRLException {
		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[115], inputStream);

		try { // try to parse as a CRL first
			inputStream.mark(inputStream.available());
			X509CRLImpl crl = new X509CRLImpl(inputStream);
			List c = Arrays.asList(new X509CRL[] { crl });
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugTag, strings[116], c);
			return c;
		} catch (CRLException ce) { // otherwise parse as PKCS7

			try { // reset the stream
				inputStream.reset();
				byte[] data = new byte[inputStream.available()];
				inputStream.read(data);

				// Parse the stream as a PKCS7 type
				SignedData pkcs7 = new SignedData(data);
				X509CRL[] crlList = pkcs7.getCRLs();

				// Handle the possibility of a missing optional PKCS7 field
				if (crlList == null) {
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[117],
								(new ArrayList<X509CRL>(0)));
					return new ArrayList<X509CRL>(0);
				} else {
					List c = Arrays.asList(crlList);
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[114], c);
					return c;
				}

			} catch (IOException ioe) {
				if (debug != null)
					debug.exception(8192L, debugTag, strings[112],
							ioe);
				throw new CRLException(ioe.getMessage());
			}

		} catch (IOException ioe) {
			if (debug != null)
				debug.exception(8192L, debugTag, strings[113], ioe);
			throw new CRLException(ioe.getMessage());
		}
	}

	// This method takes an InputStream that contains the body of
	// a base64 encoded object. If the object is not a pem encoded
	// object an IOException is thrown, otherwise a byte array of
	// the decoded object is returned.
	private byte[] readPemBody(InputStream inputStream)
			throws IOException {

		byte[] buf;
		String line;
		long headerLengthInBytes = 0;
		BufferedReader bufferedReader;
		InputStreamReader inputStreamReader;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[131], inputStream);

		// Mark the start so the stream can be repositioned later.
		inputStream.mark(inputStream.available());

		BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);

		try {
			if (detectEncodingMarker(inputStream).equalsIgnoreCase(
					strings[130])) {
				inputStreamReader = new InputStreamReader(bufferedStream,
						strings[123]);
			} else if (detectEncodingMarker(inputStream).equalsIgnoreCase(
					strings[124])) {
				inputStreamReader = new InputStreamReader(bufferedStream,
						strings[118]);
			} else {
				throw new IOException(strings[126]);
			}

		} catch (UnsupportedEncodingException usee) { // encoding not
			// supported; use the platform default
			inputStreamReader = new InputStreamReader(bufferedStream);
		}

		bufferedReader = new BufferedReader(inputStreamReader);

		line = readLine(bufferedReader);

		if (line == null || !line.startsWith(strings[125])) {

			if (debug != null)
				debug.text(8192L, debugTag, strings[120],
						strings[121]);
			throw new IOException(strings[132]);
		}

		// Increment the number of bytes that have been read for the header.
		headerLengthInBytes += line.length();

		StringBuffer base64Encoded = new StringBuffer();

		// Read lines from the input stream until the end of the
		// base64 encoded object.
		while ((line = readLine(bufferedReader)) != null) {

			if (!line.startsWith(strings[119]))
				base64Encoded.append(line);
			else
				break;
		}

		if (line == null) {
			if (debug != null)
				debug.text(8192L, debugTag, strings[122],
						strings[127]);
			throw new IOException(strings[128]);
		}

		long headerPlusEncodingLength = (headerLengthInBytes + line.length() + base64Encoded.length());

		// Reposition the input stream just past the text that was consumed.
		inputStream.reset();
		inputStream.skip(headerPlusEncodingLength);

		// Decode the stream data.
		buf = new BASE64Decoder().decodeBuffer(base64Encoded.toString());
		if (debug != null)
			debug.exit(Debug.TYPE_FINE, debugTag, strings[129], buf);
		return buf;
	}

	// This method takes an InputStream and returns a byte array
	// containing all bytes from the InputStream.
	private byte[] readAllBytes(InputStream inputStream) throws IOException {

		int n = 0;
		byte[] data = new byte[8192];
		ByteArrayOutputStream bArray;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[79], inputStream);

		bArray = new ByteArrayOutputStream(2048);
		bArray.reset();

		while ((n = inputStream.read(data, 0, data.length)) != -1) {
			bArray.write(data, 0, n);
		}

		data = bArray.toByteArray();
		if (debug != null)
			debug.exit(Debug.TYPE_FINE, debugTag, strings[78], data);
		return data;
	}

	// Return true if the stream starts with "-----BEGIN" in either
	// ASCII or EBCDIC.
	private boolean isBase64Encoded(InputStream stream) throws IOException {

		IOException ioexception;
		int byte1, byte2, byte3, byte4, byte5, byte6, byte7, byte8, byte9, byte10;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[20], stream);

		if (stream.available() >= 10) {
			stream.mark(10);
		} else {
			ioexception = new IOException(strings[21]);
			if (debug != null) {
				debug.text(8192L, debugTag, strings[14],
						strings[15]);
				debug.exception(8192L, debugTag, strings[22],
						ioexception);
			}
			throw ioexception;
		}

		byte1 = stream.read();
		byte2 = stream.read();
		byte3 = stream.read();
		byte4 = stream.read();
		byte5 = stream.read();
		byte6 = stream.read();
		byte7 = stream.read();
		byte8 = stream.read();
		byte9 = stream.read();
		byte10 = stream.read();
		stream.reset();

		// "-----BEGIN" in ASCII
		if (byte1 == 45 && byte2 == 45 && byte3 == 45 && byte4 == 45
				&& byte5 == 45 && byte6 == 66 && byte7 == 69 && byte8 == 71
				&& byte9 == 73 && byte10 == 78) {

			if (debug != null) {
				debug.text(8192L, debugTag, strings[19],
						strings[24]);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[23], true);
			}
			return true;

		// "-----BEGIN" in EBCDIC
		} else if (byte1 == '`' && byte2 == '`' && byte3 == '`' && byte4 == '`'
				&& byte5 == '`' &&
				byte6 == 194 && byte7 == 197 &&
				byte8 == 199 && byte9 == 201 &&
				byte10 == 213) {

			if (debug != null) {
				debug.text(8192L, debugTag, strings[13],
						strings[17]);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[18], true);
			}
			return true;

		} else {

			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugTag, strings[16], false);
			return false;
		}
	}

	// Identify the encoding of the stream from its first byte.
	private String detectEncodingMarker(InputStream stream) throws IOException {

		IOException ioexception;
		int byte1;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[40], stream);

		if (stream.available() >= 1) {
			stream.mark(stream.available());
		} else {
			ioexception = new IOException(strings[32]);
			if (debug != null) {
				debug.text(8192L, debugTag, strings[29],
						strings[39]);
				debug.exception(8192L, debugTag, strings[28],
						ioexception);
			}
			throw ioexception;
		}

		byte1 = stream.read();
		stream.reset();

		if (byte1 == 45) {

			if (debug != null) {
				debug.text(8192L, debugTag, strings[41],
						strings[27]);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[43], true);
			}
			return strings[36];

		} else if (byte1 == '`') {

			if (debug != null) {
				debug.text(8192L, debugTag, strings[35],
						strings[33]);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[37], true);
			}
			return strings[34];

		} else {

			ioexception = new IOException(strings[38]);

			if (debug != null) {
				debug.text(8192L, debugTag, strings[30],
						strings[31]);
				debug.exception(8192L, debugTag, strings[42],
						ioexception);
			}
			throw ioexception;
		}
	}

	// Read a line from the reader and return it, including its line break;
	// null at the end of the stream.
	private String readLine(BufferedReader bReader) throws IOException {
		int read, index = 0;
		boolean matched = true;
		boolean terminated = false;
		StringBuffer linebuf = new StringBuffer(lineCapacity);

		if (debug != null)
			debug.entry(Debug.TYPE_FINER, debugTag, strings[76], bReader);

		// Read up to and including a line break or the end of the stream.
		while (true) {
			read = bReader.read();
			if (matched && index < lineTerminatorChars.length)
				matched = ((char) read == lineTerminatorChars[index++]);
			if (!terminated)
				terminated = matched && index == lineTerminatorChars.length;
			linebuf.append((char) read);
			if (read == -1 || read == 0x0a || read == 0x0d)
				break;
		}
		if (read == -1 && (!terminated || linebuf.length() == 1))
			return null;
		// Consume the \n of a \r\n pair if present
		if (read == 0x0d) {
			bReader.mark(1);
			if (bReader.read() == 0x0a)
				linebuf.append((char) read);
			else
				bReader.reset();
		}
		if (debug != null)
			debug.exit(Debug.TYPE_FINER, debugTag, strings[77], linebuf
					.toString());
		return linebuf.toString();
	}

	/**
	 * Generates a certificate path object and initializes it with data read
	 * from the InputStream in the default encoding.
	 * 
	 * @param inputStream
	 *            an InputStream containing the data
	 * @return the initialized CertPath
	 * @exception CertificateException
	 *                if an exception occurs while decoding
	 */
	public CertPath engineGenerateCertPath(InputStream inputStream)
			throws CertificateException {
		CertPath certPathObject;

		Constructor certPathConstructor;
		Class certPathClass;

		Class[] certPathConstructorSignature = { String.class, List.class };
		Object[] certPathConstructorArgs;

		certPathClass = null;
		certPathConstructor = null;
		certPathConstructorArgs = null;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[102], inputStream);

		if (inputStream == null) {
			if (debug != null)
				debug.text(Debug.TYPE_PUBLIC, debugTag, strings[90],
						strings[93]);
			throw new CertificateException(strings[101]);
		}

		try {

			byte[] buf;
			DerValue[] derCertList;

			buf = readAllBytes(new BufferedInputStream(inputStream));
			inputStream = new ByteArrayInputStream(buf);
			if (isBase64Encoded(inputStream))
				buf = readPemBody(inputStream);

			derCertList = new DerInputStream(buf).getSequence(3);

			try {
				certPathClass = Class.forName(strings[83]);
				if (certPathClass == null) {
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[86], null);
					return null;
				}

				certPathConstructor = certPathClass.getDeclaredConstructor(
						certPathConstructorSignature);
				if (certPathConstructor == null) {
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[96], null);
					return null;
				}

				certPathConstructor.setAccessible(true);

			} catch (Exception e) {
				
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[94], null);
				return null;
			}

			if (derCertList.length == 0) {
				// return an empty CertPath
				certPathConstructorArgs = new Object[] { strings[85],
						Collections.EMPTY_LIST };

				try {
					certPathObject = (CertPath) certPathConstructor
							.newInstance(certPathConstructorArgs);
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag, strings[88],
								certPathObject);
					return certPathObject;
				} catch (InstantiationException ie) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[82], ie);
						debug.exit(Debug.TYPE_FINE, debugTag, strings[103],
								null);
					}
					return null;
				} catch (IllegalAccessException iae) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[98], iae);
						debug.exit(Debug.TYPE_FINE, debugTag, strings[91],
								null);
					}
					return null;
				} catch (IllegalArgumentException iarge) {
					if (debug != null) {
						debug
								.exception(Debug.TYPE_PUBLIC, debugTag,
										strings[104], iarge);
						debug.exit(Debug.TYPE_FINE, debugTag, strings[105],
								null);
					}
					return null;
				} catch (InvocationTargetException ite) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[89], ite);
						debug.exit(Debug.TYPE_FINE, debugTag, strings[84],
								null);
					}
					return null;
				}
			}

			// create an X509 cert list to be passed to CertPath constructor
			List certList = new ArrayList(derCertList.length);

			for (int curPos = derCertList.length - 1; curPos >= 0; curPos--) {
				InputStream derStream = new ByteArrayInputStream(
						derCertList[curPos].toByteArray());
				certList.add(engineGenerateCertificate(derStream));
				derStream.close();
			}

			certPathConstructorArgs = new Object[] { strings[95],
					Collections.unmodifiableList(certList) };

			try {

				certPathObject = (CertPath) certPathConstructor
						.newInstance(certPathConstructorArgs);

				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[80],
							certPathObject);
				return certPathObject;

			} catch (Exception e) {
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[100],
							e);
					debug.exit(Debug.TYPE_FINE, debugTag, strings[81], null);
				}
			}
		} catch (IOException e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[99], e);
				debug.text(Debug.TYPE_PUBLIC, debugTag, strings[87],
						strings[92] + e);
			}
			throw new CertificateException(strings[97] + e);
		}

		return null;
	}

	/**
	 * Generates a certificate path object and initializes it with data read
	 * from the input stream inStream in the given encoding.
	 * 
	 */
	public CertPath engineGenerateCertPath(InputStream inputStream,
			String encoding) throws CertificateException {

		CertPath certPathObject;

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[61], inputStream,
					encoding);

		if (encoding.equals(strings[66])) {
			Collection certs = engineGenerateCertificates(inputStream);
			List certList = new LinkedList();
			for (Iterator it = certs.iterator(); it.hasNext();)
				certList.add((X509Certificate) it.next());
			certPathObject = engineGenerateCertPath(certList);

		} else if (encoding.equals(strings[64])) {

			certPathObject = engineGenerateCertPath(inputStream);

		} else {

			if (debug != null)
				debug.text(Debug.TYPE_PUBLIC, debugTag, strings[60],
						(strings[58] + encoding + strings[65]));
			throw new CertificateException(strings[62] + encoding
					+ strings[63]);
		}

		if (debug != null)
			debug.exit(Debug.TYPE_FINE, debugTag, strings[59], certPathObject);

		return certPathObject;
	}

	public CertPath engineGenerateCertPath(List certList)
			throws CertificateException {

		Constructor certPathConstructor;
		Class certPathClass;

		Object[] certPathConstructorArgs;

		Class[] certPathConstructorSignature = { String.class, List.class };

		List c = new LinkedList();

		if (debug != null)
			debug.entry(Debug.TYPE_FINE, debugTag, strings[1], certList);

		X509Certificate[] x509objectArray = new X509Certificate[certList.size()];

		// ensure certList contains only X509Certificate objects by copying
		// certList into an array and then into c - it will throw an exception
		// if
		// any of the objects in certList are not X509Certificates
		try {
			certList.toArray(x509objectArray);

			for (int curX509Obj = 0; curX509Obj < x509objectArray.length; curX509Obj++)
				c.add(x509objectArray[curX509Obj]);
		} catch (ArrayStoreException ase) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[4], ase);
				debug
						.text(Debug.TYPE_PUBLIC, debugTag, strings[9],
								strings[5]);
			}
			throw new CertificateException(strings[3]);
		}

		certPathConstructorArgs = null;
		certPathClass = null;
		certPathConstructor = null;

		try {
			certPathClass = Class.forName(strings[10]);

			if (certPathClass == null) {
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[2], null);
				return null;
			}

			certPathConstructor = certPathClass.getDeclaredConstructor(
					certPathConstructorSignature);

			certPathConstructor.setAccessible(true);

		} catch (Exception e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[6], e);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[7], null);
			}
			return null;
		}

		certPathConstructorArgs = new Object[] { strings[12], c };

		try {

			CertPath certPathObject = (CertPath) certPathConstructor
					.newInstance(certPathConstructorArgs);
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugTag, strings[8], certPathObject);
			return certPathObject;

		} catch (Exception e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[11], e);
				debug.exit(Debug.TYPE_FINE, debugTag, strings[0], null);
			}
			return null;
		}
	}

	/**
	 * Returns an iteration of the CertPathEncodings supported by this
	 * CertPathFactory, with the default encoding first.
	 * 
	 * @return an Iterator of String names of supported CertPathEncodings
	 */
	public Iterator engineGetCertPathEncodings() {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugTag, strings[75]);
			debug.exit(Debug.TYPE_FINE, debugTag, strings[74], encodingIterator);
		}
		return encodingIterator;
	}
	
	/**
	 * Debug setup
	 */
	private static Debug debug = null;
	private static String debugTag = null; 

	static {
		debugTag = decode("");
		debug = Debug.getInstance(decode(""));
	}

	static private final String[] strings;
	static {
		String[] s = new String[140];
		s[0] = decode("");
		s[1] = decode("");
		s[2] = decode("");
		s[3] = decode("");
		s[4] = decode("");
		s[5] = decode("");
		s[6] = decode("");
		s[7] = decode("");
		s[8] = decode("");
		s[9] = decode("");
		s[10] = decode("");
		s[11] = decode("");
		s[12] = decode("");
		s[13] = decode("");
		s[14] = decode("");
		s[15] = decode("");
		s[16] = decode("");
		s[17] = decode("");
		s[18] = decode("");
		s[19] = decode("");
		s[20] = decode("");
		s[21] = decode("");
		s[22] = decode("");
		s[23] = decode("");
		s[24] = decode("");
		s[25] = decode("");
		s[26] = decode("");
		s[27] = decode("");
		s[28] = decode("");
		s[29] = decode("");
		s[30] = decode("");
		s[31] = decode("");
		s[32] = decode("");
		s[33] = decode("");
		s[34] = decode("");
		s[35] = decode("");
		s[36] = decode("");
		s[37] = decode("");
		s[38] = decode("");
		s[39] = decode("");
		s[40] = decode("");
		s[41] = decode("");
		s[42] = decode("");
		s[43] = decode("");
		s[44] = decode("");
		s[45] = decode("");
		s[46] = decode("");
		s[47] = decode("");
		s[48] = decode("");
		s[49] = decode("");
		s[50] = decode("");
		s[51] = decode("");
		s[52] = decode("");
		s[53] = decode("");
		s[54] = decode("");
		s[55] = decode("");
		s[56] = decode("");
		s[57] = decode("");
		s[58] = decode("");
		s[59] = decode("");
		s[60] = decode("");
		s[61] = decode("");
		s[62] = decode("");
		s[63] = decode("");
		s[64] = decode("");
		s[65] = decode("");
		s[66] = decode("");
		s[67] = decode("");
		s[68] = decode("");
		s[69] = decode("");
		s[70] = decode("");
		s[71] = decode("");
		s[72] = decode("");
		s[73] = decode("");
		s[74] = decode("");
		s[75] = decode("");
		s[76] = decode("");
		s[77] = decode("");
		s[78] = decode("");
		s[79] = decode("");
		s[80] = decode("");
		s[81] = decode("");
		s[82] = decode("");
		s[83] = decode("");
		s[84] = decode("");
		s[85] = decode("");
		s[86] = decode("");
		s[87] = decode("");
		s[88] = decode("");
		s[89] = decode("");
		s[90] = decode("");
		s[91] = decode("");
		s[92] = decode("");
		s[93] = decode("");
		s[94] = decode("");
		s[95] = decode("");
		s[96] = decode("");
		s[97] = decode("");
		s[98] = decode("");
		s[99] = decode("");
		s[100] = decode("");
		s[101] = decode("");
		s[102] = decode("");
		s[103] = decode("");
		s[104] = decode("");
		s[105] = decode("");
		s[106] = decode("");
		s[107] = decode("");
		s[108] = decode("");
		s[109] = decode("");
		s[110] = decode("");
		s[111] = decode("");
		s[112] = decode("");
		s[113] = decode("");
		s[114] = decode("");
		s[115] = decode("");
		s[116] = decode("");
		s[117] = decode("");
		s[118] = decode("");
		s[119] = decode("");
		s[120] = decode("");
		s[121] = decode("");
		s[122] = decode("");
		s[123] = decode("");
		s[124] = decode("");
		s[125] = decode("");
		s[126] = decode("");
		s[127] = decode("");
		s[128] = decode("");
		s[129] = decode("");
		s[130] = decode("");
		s[131] = decode("");
		s[132] = decode("");
		s[133] = decode("");
		s[134] = decode("");
		s[135] = decode("");
		s[136] = decode("");
		s[137] = decode("");
		s[138] = decode("");
		s[139] = decode("");
		strings = s;
	}
	
	// Strings are stored masked by XOR with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 117;
				break;
			default:
				key = 3;
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}
}
