package lorlara.tresos.lib2.errorlog.entry;

import lorlara.tresos.lib2.errorlog.ErrorLog;
import lorlara.tresos.lib2.errorlog.entry.internal.ErrorLogReader;
import lorlara.tresos.lib2.platform.Images;
import lorlara.tresos.lib2.util.CallStack;
import lorlara.tresos.lib2.util.ITimeConstants;
import lorlara.tresos.lib2.util.Lists;
import lorlara.tresos.lib2.util.StringUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.swt.graphics.Image;

/**
 * Error Log Entries.
 * <p>
 * The state of the entry can be written to a log file.
 * This representation contains a mixture of localized and non-localized
 * information. The localized information is needed for human understanding.
 * The non-localized information is needed for problem determination and
 * matching of problematic cases.
 */
public class ErrorLogEntry {
	public static final String SEVERITY_OK = "OK"; //$NON-NLS-1$
	public static final String SEVERITY_INFO = "INFO"; //$NON-NLS-1$
	public static final String SEVERITY_WARNING = "WARNING"; //$NON-NLS-1$
	public static final String SEVERITY_ERROR = "ERROR"; //$NON-NLS-1$
	public static final String CURRENT_ENTRY_VERSION = "1.0"; //$NON-NLS-1$
	
	/** Lines with this marker are interpreted as comments and will be ignored. */
	public static final String LINE_COMMENT_MARKER = "#"; //$NON-NLS-1$
		
	/** stack traces are truncated to this number of entries */
	private static final int MAX_STACKTRACE_ENTRIES = 50;
	
	/** marks the start of Entries for easier parsing. */
	public static final String ENTRY_START_MARKER = "[ENTRY]"; //$NON-NLS-1$
	/** marks the end of Entries for easier parsing. */
	public static final String ENTRY_END_MARKER = "[ENDENTRY]"; //$NON-NLS-1$
	/** marks the start of SubEntries for easier parsing. */
	private static final String SUB_ENTRY_START_MARKER = "[SUBENTRY]"; //$NON-NLS-1$
	/** marks the end of SubEntries for easier parsing. */
	private static final String SUB_ENTRY_END_MARKER = "[ENDSUBENTRY]"; //$NON-NLS-1$
	
	private static final String MARKER_TYPE = "TYPE "; //$NON-NLS-1$
	private static final String MARKER_VERSION = "VERSION "; //$NON-NLS-1$
	private static final String MARKER_CODE = "CODE "; //$NON-NLS-1$
	private static final String MARKER_SEVERITY = "SEVERITY "; //$NON-NLS-1$
	private static final String MARKER_ORIGIN = "ORIGIN "; //$NON-NLS-1$
	private static final String MARKER_TIMESTAMP = "TIMESTAMP "; //$NON-NLS-1$
	private static final String MARKER_ADDITIONAL_INFO = "ADDITIONALINFO "; //$NON-NLS-1$
	private static final String MARKER_SHORT_MESSAGE_LOCALIZED = "SHORTMESSAGELOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_SHORT_MESSAGE_NONLOCALIZED = "SHORTMESSAGENONLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_LONG_MESSAGE_LOCALIZED = "LONGMESSAGELOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_LONG_MESSAGE_NONLOCALIZED = "LONGMESSAGENONLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_SHORT_MESSAGE_ENRICHED_LOCALIZED = "SHORTMESSAGEENRICHEDLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_SHORT_MESSAGE_ENRICHED_NONLOCALIZED = "SHORTMESSAGEENRICHEDNONLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_LONG_MESSAGE_ENRICHED_LOCALIZED = "LONGMESSAGEENRICHEDLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_LONG_MESSAGE_ENRICHED_NONLOCALIZED = "LONGMESSAGEENRICHEDNONLOCALIZED "; //$NON-NLS-1$
	private static final String MARKER_STACK_TRACE = "STACKTRACE "; //$NON-NLS-1$
	
	/**
	 * used for multiline entries
	 * in front of each following line 2 spaces are retrenched
	 * the string is removed at the beginning of the line
	 */
	public final static String MULTILINE_MARKER = "  "; //$NON-NLS-1$
	
	/** sequential counter intended to reproduce original sequence */
	private final static AtomicLong sequencer = new AtomicLong(0);
	
	/** free text additional information intended for humans */
	private String m_additionalInfo = ""; //$NON-NLS-1$

	/** the child entries. initially an immutable empty list */
	private List<ErrorLogEntry> m_children = Collections.emptyList();
	
	/** 
	 * a code for example for the message catalog - should be non-localized
	 * it is empty by default.
	 */
	private String m_code = ""; //$NON-NLS-1$

	/** type */
	private String m_entryType = "unknown"; //$NON-NLS-1$
	
	private String m_entryVersion = CURRENT_ENTRY_VERSION;
	
	/** a long message - should be localized */
	private String m_longMessageLocalized = ""; //$NON-NLS-1$
	/** a long message - should be non-localized */
	private String m_longMessageNonLocalized = ""; //$NON-NLS-1$
	
	/** the origin of the entry for example the feature that threw the exception */
	private String m_origin = ""; //$NON-NLS-1$

	/** the parent entry. set to null for root entries */
	private ErrorLogEntry m_parent = null;
 
	/**
	 * level - one of the following constants:
	 * <ul>
	 * <li> SEVERITY_INFO
	 * <li> SEVERITY_OK
	 * <li> SEVERITY_WARNING
	 * <li> SEVERITY_ERROR
	 * </ul>
	 */
	private String m_severity = ""; //$NON-NLS-1$
	
	/** a short message - should be localized */
	private String m_shortMessageLocalized = ""; //$NON-NLS-1$
	/** a short message - should be non-localized */
	private String m_shortMessageNonLocalized = ""; //$NON-NLS-1$
	
	private String m_shortMessageEnrichedLocalized = ""; //$NON-NLS-1$
	
	private String m_shortMessageEnrichedNonLocalized = ""; //$NON-NLS-1$
	
	private String m_longMessageEnrichedLocalized = ""; //$NON-NLS-1$
	
	private String m_longMessageEnrichedNonLocalized = ""; //$NON-NLS-1$
	
	/** 
	 * stack trace - in non-localized format
	 * truncated to first 50 entries if too long
	 */
	private String[] m_stackTrace = new String[0];

	/** timestamp when event occurred */
	private String m_timestamp;
	
	/** timestamp when event occurred - will be not printed in toString() */
	private long m_timestampMillis = -1;
	
	/** the order of creation this number is unique within the process */
	private long m_sequenceNumber = -1;

	/**
	 * addChild links this entry to the parent and appends it to the parent's children. The
	 * sequence number is assigned afterwards, once per constructed entry.
	 */
	protected ErrorLogEntry( final ErrorLogEntry parent ) {
		// the parent is set in the parents addChild method
		if( parent != null ) {
			parent.addChild( this );
		}
		setSequenceNumber();
	}

	private ErrorLogEntry()
	{
		
	}
	
	/**
	 * Creates Error Log Entry from an error message and StackTrace
	 * @param error
	 * @param stacks
	 */
	public ErrorLogEntry(String error, StackTraceElement[] stacks) {
		// Placeholder "-" values keep writeLine's non-null checks satisfied. The parent stays
		// null, so this is always a top-level entry, and no sequence number is assigned.
		m_code = "-"; //$NON-NLS-1$
		m_severity = "-"; //$NON-NLS-1$
		m_origin = "-"; //$NON-NLS-1$
		Date currentDate = new Date();
		m_timestamp = ITimeConstants.TIMESTAMP_YYMMDD_HHMMSS.get().format(currentDate);
		m_timestampMillis = currentDate.getTime();
		m_shortMessageLocalized = error;
		m_shortMessageNonLocalized = error;
		m_longMessageLocalized = error;
		m_longMessageNonLocalized = error;
		m_shortMessageEnrichedLocalized = error;
		m_shortMessageEnrichedNonLocalized = error;
		m_longMessageEnrichedLocalized = error;
		m_longMessageEnrichedNonLocalized = error;
		m_additionalInfo = error;
		// Every element is converted with toString(); at most MAX_STACKTRACE_ENTRIES are kept.
		if (stacks != null) {
			m_stackTrace = new String[Math.min(stacks.length, MAX_STACKTRACE_ENTRIES)];
			for(int i=0;i<m_stackTrace.length;++i) {
				m_stackTrace[i] = stacks[i].toString();
			}
		}
	}
	
	/**
	 * Always serializes the whole tree from its root, so calling this on a sub entry writes the
	 * enclosing top-level entry and all its siblings too.
	 */
	public void writeData(Writer w, String nl) throws IOException {
		// ensure that the head of the hierarchy does the work 
		getRoot().doWriteData(w, nl);
	}
	
	private void doWriteData(Writer w, String nl) throws IOException {
		w.write(nl);
		if (this.isTopLevelEntry()) {
			w.write(ENTRY_START_MARKER);
		} else {
			w.write(SUB_ENTRY_START_MARKER);
		}
		w.write(nl);
		
		writeLine( w, MARKER_TYPE, m_entryType , nl);
		writeLine( w, MARKER_VERSION, m_entryVersion , nl);
		
		writeLine( w, MARKER_CODE, m_code , nl);
		writeLine( w, MARKER_SEVERITY, m_severity, nl );
		writeLine( w, MARKER_ORIGIN, m_origin, nl );
		writeLine( w, MARKER_TIMESTAMP, m_timestamp, nl);
		
		writeLine( w, MARKER_ADDITIONAL_INFO, formatLineBreaks(m_additionalInfo), nl);
		
		writeLine( w, MARKER_SHORT_MESSAGE_LOCALIZED, formatLineBreaks(m_shortMessageLocalized), nl);
		writeLine( w, MARKER_SHORT_MESSAGE_NONLOCALIZED, formatLineBreaks(m_shortMessageNonLocalized), nl);
		writeLine( w, MARKER_LONG_MESSAGE_LOCALIZED, formatLineBreaks(m_longMessageLocalized), nl);
		writeLine( w, MARKER_LONG_MESSAGE_NONLOCALIZED, formatLineBreaks(m_longMessageNonLocalized), nl);

		writeLine( w, MARKER_SHORT_MESSAGE_ENRICHED_LOCALIZED, formatLineBreaks(m_shortMessageEnrichedLocalized), nl);
		writeLine( w, MARKER_SHORT_MESSAGE_ENRICHED_NONLOCALIZED, formatLineBreaks(m_shortMessageEnrichedNonLocalized), nl);
		writeLine( w, MARKER_LONG_MESSAGE_ENRICHED_LOCALIZED, formatLineBreaks(m_longMessageEnrichedLocalized), nl);
		writeLine( w, MARKER_LONG_MESSAGE_ENRICHED_NONLOCALIZED, formatLineBreaks(m_longMessageEnrichedNonLocalized), nl);

		
		writeMultiLine( w, MARKER_STACK_TRACE, m_stackTrace, nl);
		
		if (!m_children.isEmpty()) {
			for(ErrorLogEntry subEntry : m_children) {
				subEntry.doWriteData(w, nl);	
			}
		}
		if (this.isTopLevelEntry()) {
			w.write(ENTRY_END_MARKER);
		} else {
			w.write(SUB_ENTRY_END_MARKER);
		}
		w.write(nl);
	}

	/**
	 * Every value must be non-null or this throws IllegalStateException. m_timestamp has no
	 * default, so an entry made through the protected constructor needs setTimestamp before it can
	 * be written.
	 */
	private void writeLine(Writer w, String marker, String value, String nl) throws IOException {
		if( w == null ) {
			throw new IllegalStateException( "Writer  must not be null!" ); //$NON-NLS-1$
		}
		if( marker == null ) {
			throw new IllegalStateException( "Marker must not be null!" ); //$NON-NLS-1$
		}
		if( value == null ) {
			throw new IllegalStateException( "Value must not be null!" ); //$NON-NLS-1$
		}
		w.write( marker );
		w.write( formatLineBreaks(value) );
		w.write( nl );
	}
	
	/**
	 * The first element goes on the marker line and later elements are indented by
	 * MULTILINE_MARKER. An extra empty line closes the section. For example, {"a","b"} gives
	 * "STACKTRACE a", "  b", then an empty line; an empty array gives "STACKTRACE " followed by
	 * the empty line.
	 */
	private void writeMultiLine(Writer w, String marker, String[] multiLineValue, String nl) throws IOException {
		if( w == null ) {
			throw new IllegalStateException( "Writer  must not be null!" ); //$NON-NLS-1$
		}
		if( marker == null ) {
			throw new IllegalStateException( "Marker must not be null!" ); //$NON-NLS-1$
		}
		if( multiLineValue == null ) {
			throw new IllegalStateException( "Value must not be null!" ); //$NON-NLS-1$
		}
		w.write( marker );
		for (int i=0;i<multiLineValue.length;++i) {
			// each line should begin with a marker prepended by the write marker
			if (i>0) {
				w.write(MULTILINE_MARKER);
			}
			w.write(formatLineBreaks(multiLineValue[i]));
			// each line has to end with a newline
			w.write(nl);
		}
		// an empty line signals the end of the multiline section
		w.write(nl);
	}	
	
	
	/**
	 * replaces each newline by a newline followed by the multiline marker
	 * 
	 * @param text
	 * @return
	 */
	private String formatLineBreaks( final String text ) {
		// Indenting every continuation line by two spaces keeps message text from looking like a
		// marker line. For example, "x\ny" becomes "x\n  y".
		return StringUtils.replaceNewlines(text, "\n"+ErrorLogEntry.MULTILINE_MARKER); //$NON-NLS-1$
	}

	/**
	 * Creates <code>ErrorLogEntry</code> objects from the given reader.
	 * @throws IOException 
	 */
	public static Deque<ErrorLogEntry> createErrorLogEntries( final BufferedReader reader ) throws IOException {
		final ErrorLogReader logReader = new ErrorLogReader( reader );
		final Deque<ErrorLogEntry> entries = new ArrayDeque<ErrorLogEntry>();
		ErrorLogEntry entry = null;
		try {
			do {
				entry = createErrorLogEntry( logReader );
				if( entry != null ) {
					entries.add( entry );
				} else {
					return entries;
				}
			} while( true );
		} catch (EOFException eofex) {
			// end of file reached: all entries have been read
		} 
		return entries;
	}
	
	private static ErrorLogEntry createErrorLogEntry(final ErrorLogReader logReader)
	throws IOException
	{
		// Uses the private constructor, so no sequence number is assigned (it stays -1). With no
		// parent, the entry expects top-level [ENTRY] markers.
		final ErrorLogEntry entry = new ErrorLogEntry();
		entry.readData(logReader);
		return entry;
	}
	

	/**
	 * if no entries are found EOFException is thrown to signal
	 * end of file
	 * @param logReader
	 * @throws IOException 
	 */
	private void readData(ErrorLogReader logReader) throws IOException   {
		String iline;

		iline = logReader.getNonemptyLine();
		checkLineIsStartMarker(iline);
		// Attributes are read in exactly the order doWriteData writes them. Reordering either
		// method alone breaks round-tripping.
		m_entryType = parseAttribute( logReader, MARKER_TYPE );
		// the version is read but not checked
		parseAttribute( logReader, MARKER_VERSION );
		m_code = parseAttribute( logReader, MARKER_CODE );
		m_severity = parseAttribute( logReader, MARKER_SEVERITY );
		m_origin = parseAttribute(logReader, MARKER_ORIGIN);
		m_timestamp = parseAttribute(logReader, MARKER_TIMESTAMP);
		// If parsing fails, m_timestampMillis keeps its initial -1 while the raw string is still
		// stored.
		try {
			// data may be corrupt in which case it will simply not be set
			m_timestampMillis = ITimeConstants.TIMESTAMP_YYMMDD_HHMMSS.get().parse(m_timestamp).getTime();
		} catch (final ParseException ex) {
			//nothing to do at this point in time
		}

		m_additionalInfo = parseAttribute(logReader, MARKER_ADDITIONAL_INFO );
		m_shortMessageLocalized = parseAttribute(logReader, MARKER_SHORT_MESSAGE_LOCALIZED );
		m_shortMessageNonLocalized = parseAttribute(logReader, MARKER_SHORT_MESSAGE_NONLOCALIZED );
		m_longMessageLocalized = parseAttribute(logReader, MARKER_LONG_MESSAGE_LOCALIZED);
		m_longMessageNonLocalized = parseAttribute( logReader, MARKER_LONG_MESSAGE_NONLOCALIZED );		
		// The optional flag lets the reader return null when the enriched line is absent. The
		// plain message read just above is then used instead, so files without enriched lines
		// still load.
		m_shortMessageEnrichedLocalized = parseAttribute( logReader, MARKER_SHORT_MESSAGE_ENRICHED_LOCALIZED, m_shortMessageLocalized );		
		m_shortMessageEnrichedNonLocalized = parseAttribute( logReader, MARKER_SHORT_MESSAGE_ENRICHED_NONLOCALIZED, m_shortMessageNonLocalized );		
		m_longMessageEnrichedLocalized = parseAttribute( logReader, MARKER_LONG_MESSAGE_ENRICHED_LOCALIZED, m_longMessageLocalized );		
		m_longMessageEnrichedNonLocalized = parseAttribute( logReader, MARKER_LONG_MESSAGE_ENRICHED_NONLOCALIZED, m_longMessageNonLocalized );
		
		m_stackTrace = parseStackTrace( logReader );
		// possible subentries
		final List<ErrorLogEntry> children = new ArrayList<ErrorLogEntry>();
		ErrorLogEntry child = null;
		final String expectedEndMarker;
		if (this.isTopLevelEntry()) {
			expectedEndMarker = ENTRY_END_MARKER;
		} else {
			expectedEndMarker = SUB_ENTRY_END_MARKER;
		}
		// if the subentry is not closed check if next entry is a subentry
		while (!expectedEndMarker.equals(logReader.peekNextNonemptyLine())
				&& SUB_ENTRY_START_MARKER.equals(logReader.peekNextNonemptyLine())) {
			// one subentry found -> recursively read subentry data
			child = new ErrorLogEntry();
			child.setParent(this);
			child.readData(logReader);
			children.add(child);
		}
		// Each child above only points to this entry so that it expects subentry markers.
		// setChildren links them, so each one ends with this entry as
		// parent and the list holds them in file order.
		setChildren(children);
		
		// close entry
		parseAttribute( logReader, expectedEndMarker );
	}
	
	/**
	 * A null line means the reader has no more entries. The EOFException is how
	 * createErrorLogEntries knows reading is finished. Any other unexpected line is a format
	 * error.
	 */
	private void checkLineIsStartMarker(String line) throws EOFException {
		if (line==null) {
			throw new EOFException();
		}
		if (this.isTopLevelEntry()) {
			if(!ENTRY_START_MARKER.equals(line)) {
				throw new IllegalStateException("Error reading error log: entry start marker not found:"+line);
			}
		} else {
			if (!SUB_ENTRY_START_MARKER.equals(line)) {
				throw new IllegalStateException("Error reading error log: subentry start marker not found:"+line);
			}
		}
	}
	
	private String parseAttribute( ErrorLogReader logReader, String marker ) throws IOException {
		return Lists.join(
				logReader.getAttributeContent( marker, false), "\n"); //$NON-NLS-1$
	}
	
	/**
	 * try to read the specified marker. If not found return
	 * the specified default value.
	 * @param logReader
	 * @param marker
	 * @param defaultValue
	 * @return
	 * @throws IOException
	 */
	private String parseAttribute( ErrorLogReader logReader, String marker, String defaultValue ) throws IOException {
		List<String> tmp = logReader.getAttributeContent( marker, true);
		if (tmp != null) {
			return Lists.join(tmp , "\n"); //$NON-NLS-1$
		}
		return defaultValue;
	}
	
	/**
	 * The stack trace is read as mandatory, so a list is expected here. It is cut to the first 50
	 * lines; toArray then copies from the subList view.
	 */
	private String[] parseStackTrace( ErrorLogReader logReader) throws IOException {
		List<String> tmp = logReader.getAttributeContent(MARKER_STACK_TRACE, false);
		if (tmp.size()>MAX_STACKTRACE_ENTRIES) {
			tmp = tmp.subList(0, MAX_STACKTRACE_ENTRIES);
		}
		return tmp.toArray(new String[tmp.size()]);
	}
	
	@Override
	public String toString() {
		return   toString(ErrorLog.PLATFORM_NL);
	}
	
	/**
	 * Writes the whole tree from the root, not just this entry. An IOException returns an empty
	 * string after logging it.
	 */
	public String toString(String nl) {
		StringWriter w = new StringWriter();
		try {
			writeData(w, nl);
		} catch (IOException ioex) {
			// should never occur since no io is involved
			ErrorLog.INSTANCE.log(ioex);
			// return an empty string in case of errors
			return ""; //$NON-NLS-1$
		}
		return w.toString();
	}
	
	/**
	 * The header starts with LINE_COMMENT_MARKER, so it is ignored when the file is read back.
	 */
	public static String getErrorLogHeader(String nl) {
		String current = ITimeConstants.TIMESTAMP_YYMMDD_HHMMSS.get().format(new Date());
		return "# Tresos Studio Logfile, created on "+current+nl; //$NON-NLS-1$
	}
	
	public String getAdditionalInfo() {
		return m_additionalInfo;
	}

	/**
	 * Returns the children of this entry.
	 * 
	 * @return the list of children.
	 */
	public List<ErrorLogEntry> getChildren() {
		// The returned list is unmodifiable. Use addChild or setChildren to change it.
		return m_children;
	}
	
	/**
	 * Copy-on-write keeps the list handed out by getChildren unmodifiable. A null child is
	 * ignored. The child's previous parent, if any, keeps it in its own list.
	 */
	final void addChild(ErrorLogEntry child) {
		if (child != null) {
			// create new list because the old one is immutable
			final List<ErrorLogEntry> newChildren = new ArrayList<ErrorLogEntry>(m_children);
			
			newChildren.add(child);
			m_children = Collections.unmodifiableList(newChildren);
			child.setParent(this);
		}
	}

	protected void setAdditionalInfo(String additionalInfo) {
		m_additionalInfo = additionalInfo;
	}

	/** 
	 * a code for example for the message catalog - should be non-localized
	 * it is empty by default.
	 */
	public String getCode() {
		return m_code;
	}
	
	/**
	 * Old children are unlinked first so that dropped ones no longer point here. A null argument
	 * yields the immutable empty list. The argument is copied, so later changes to the caller's
	 * list do not affect this entry.
	 */
	protected final void setChildren(List<ErrorLogEntry> children) {
		// prevent invisible children from pointing to the wrong parent
		for (ErrorLogEntry child: m_children) {
			child.setParent(null);
		}
		// immutable empty list
		List<ErrorLogEntry> newChildren = Collections.emptyList();
		// child handling
		if (children != null) {
			newChildren = new ArrayList<ErrorLogEntry>(children);
			for (ErrorLogEntry child : children) {
				child.setParent(this);
			}
		}
		// set new children
		m_children = Collections.unmodifiableList(newChildren);
	}
	protected void setCode(String code) {
		m_code = code;
	}
	
	public String getEntryType() {
		return m_entryType;
	}
	
	protected void setEntryType(String entryType) {
		this.m_entryType = entryType;
	}
	
	public String getEntryVersion() {
		return m_entryVersion;
	}

	protected void setEntryVersion(String entryVersion) {
		this.m_entryVersion = entryVersion;
	}

	/** a long message - should be localized */
	public String getLongMessageLocalized() {
		return m_longMessageLocalized;
	}
	
	protected void setLongMessageLocalized(String longMessageLocalized) {
		m_longMessageLocalized = longMessageLocalized;
	}

	/** a long message - should be non-localized */
	public String getLongMessageNonLocalized() {
		return m_longMessageNonLocalized;
	}
	
	protected void setLongMessageNonLocalized(String longMessageNonLocalized) {
		m_longMessageNonLocalized = longMessageNonLocalized;
	}
	
	/** the origin of the entry for example the feature that threw the exception */
	public String getOrigin() {
		return m_origin;
	}
	
	protected void setOrigin(String origin) {
		m_origin = origin;
	}
	
	/** the parent of this entry or null for root entries */
	public ErrorLogEntry getParent() {
		return m_parent;
	}
	
	/** set a new Parent */
	private final void setParent( final ErrorLogEntry parent ) {
		this.m_parent = parent;
	}
	
	private boolean isTopLevelEntry() {
		return (this.m_parent==null);
	}

	public String getSeverity() {
		return getSeverity(false);
	}
	
	/**
	 * 
	 * @param hierarchical
	 * if this parameter is true then the most severe of ERROR, WARNING and INFO
	 * found in the entry itself or any of its descendants is returned<br>
	 * <p>
	 * else return the severity of the entry itself</p>
	 */
	public String getSeverity(boolean hierarchical) {
		// Severity precedence is ERROR over WARNING over INFO across the entry and all its
		// descendants. For example, a root marked OK with one WARNING child yields WARNING. If
		// none of the three occurs anywhere, the entry's own value is returned, which may be OK,
		// "-" or anything else.
		if (hierarchical == false) return m_severity;
		
		// if hierarchical a nested set of all severities is built
		Set<String> severities = new HashSet<String>();
		collectHierarchicalSeverities(this, severities);
		
		// SEVERITY_ERROR, SEVERITY_WARNING, SEVERITY_INFO
		// checked in this order it takes a valid result ASAP
		if (severities.contains(SEVERITY_ERROR)) {
			return SEVERITY_ERROR;
		}
		if (severities.contains(SEVERITY_WARNING)) {
			return SEVERITY_WARNING;
		}
		if (severities.contains(SEVERITY_INFO)) {
			return SEVERITY_INFO;
		} 
		return m_severity;

	}
	
	
	private static void collectHierarchicalSeverities(final ErrorLogEntry entry, final Set<String> severities) {
		severities.add(entry.m_severity);
		for (ErrorLogEntry child : entry.getChildren()) {
			collectHierarchicalSeverities(child, severities);	
		}
	}
	
	
	protected void setSeverity(String severity) {
		m_severity = severity;
	}

	public String getShortMessageLocalized() {
		return m_shortMessageLocalized;
	}
	
	protected void setShortMessageLocalized(String shortMessageLocalized) {
		m_shortMessageLocalized = shortMessageLocalized;
	}
	
	public String getShortMessageNonLocalized() {
		return m_shortMessageNonLocalized;
	}
	
	protected void setShortMessageNonLocalized(String shortMessageNonLocalized) {
		m_shortMessageNonLocalized = shortMessageNonLocalized;
	}
	
	/**
	 * Null or empty enriched text falls back to the plain message; the same rule applies to the
	 * other enriched getters.
	 */
	public String getShortMessageEnrichedLocalized() {
		if ((m_shortMessageEnrichedLocalized==null) 
				|| (m_shortMessageEnrichedLocalized.length()==0)) {
			return getShortMessageLocalized();
		}
		return m_shortMessageEnrichedLocalized;
	}

	public void setShortMessageEnrichedLocalized(String shortMessageEnrichedLocalized) {
		m_shortMessageEnrichedLocalized = shortMessageEnrichedLocalized;
	}

	public String getShortMessageEnrichedNonLocalized() {
		if ((m_shortMessageEnrichedNonLocalized==null) 
				|| (m_shortMessageEnrichedNonLocalized.length()==0)) {
			return getShortMessageNonLocalized();
		}
		return m_shortMessageEnrichedNonLocalized;
	}

	public void setShortMessageEnrichedNonLocalized(String shortMessageEnrichedNonLocalized) {
		m_shortMessageEnrichedNonLocalized = shortMessageEnrichedNonLocalized;
	}

	public String getLongMessageEnrichedLocalized() {
		if ((m_longMessageEnrichedLocalized==null) 
				|| (m_longMessageEnrichedLocalized.length()==0)) {
			return getLongMessageLocalized();
		}
		return m_longMessageEnrichedLocalized;
	}

	public void setLongMessageEnrichedLocalized(String longMessageEnrichedLocalized) {
		m_longMessageEnrichedLocalized = longMessageEnrichedLocalized;
	}

	public String getLongMessageEnrichedNonLocalized() {
		if ((m_longMessageEnrichedNonLocalized==null) 
				|| (m_longMessageEnrichedNonLocalized.length()==0)) {
			return getLongMessageNonLocalized();
		}
		return m_longMessageEnrichedNonLocalized;
	}

	public void setLongMessageEnrichedNonLocalized(String longMessageEnrichedNonLocalized) {
		m_longMessageEnrichedNonLocalized = longMessageEnrichedNonLocalized;
	}
	/** 
	 * stack trace - in non-localized format
	 * truncated to first 50 entries if too long
	 */
	public String[] getStackTrace() {
		return m_stackTrace;
	}
	
	protected void setStackTrace(String[] stackTrace) {
		m_stackTrace = stackTrace;
	}
	
	/**
	 * Keeps at most the first 50 frames, each formatted as class.method(file:line), for example
	 * "a.B.run(B.java:12)". A missing file name is concatenated as "null".
	 */
	protected void setStackTrace(StackTraceElement[] elements) {
		if( elements == null ) {
			setStackTrace( new String[0] );
		} else {
			int numberOfElements;
			if(elements.length>=MAX_STACKTRACE_ENTRIES) {
				numberOfElements = MAX_STACKTRACE_ENTRIES;
			} else {
				numberOfElements = elements.length;
			}
			final String[] stackTrace;
			stackTrace = new String[numberOfElements];
			for (int i = 0; i < numberOfElements; i++) {
				final StackTraceElement e = elements[i];
				stackTrace[i] = e.getClassName()+"."+e.getMethodName() //$NON-NLS-1$ 
								+"("+e.getFileName()+":"+e.getLineNumber()+")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			setStackTrace( stackTrace );
		}
	}

	/**
	 * The single element may contain newlines. formatLineBreaks indents them when written, and the
	 * reader returns them joined with "\n".
	 */
	protected void setStackTrace( final Throwable t ) {
		// the whole printed stack trace is stored as a single entry
		String allInOne = CallStack.printStackTrace(t);
		setStackTrace( new String[]{allInOne} );
	}

	/** timestamp when event occurred */
	public String getTimestamp() {
		return m_timestamp;
	}

	/** timestamp when event occurred as millis */
	public long getTimestampMillis() {
		return m_timestampMillis;
	}
	
	public long getSequenceNumber() {
		return m_sequenceNumber;
	}
	
	/**
	 * increments sequence number: useful for objects newly added to the log
	 * while reading from file this shall not be triggered.
	 */
	public void setSequenceNumber(){
		// The counter is shared by all entries, so every call yields a new value that is unique
		// within the process, including repeated calls on the same entry.
		m_sequenceNumber = sequencer.incrementAndGet();
	}
	
	/**
	 * Sets the millis and the formatted string together so that both always describe the same
	 * instant.
	 */
	protected void setTimestamp(long timestamp) {
		m_timestampMillis = timestamp;
		m_timestamp = ITimeConstants.TIMESTAMP_YYMMDD_HHMMSS.get().format(new Date(timestamp));
	}
	
	public Image getImage(){
		String severity = getSeverity(true);
		// A string switch throws NullPointerException on null, so the severity must be non-null
		// here. OK and unrecognised values get no icon.
		switch (severity) {
		case SEVERITY_ERROR:
			return Images.getIcon("error.gif"); //$NON-NLS-1$
		case SEVERITY_WARNING:
			return Images.getIcon("warning.gif"); //$NON-NLS-1$
		case SEVERITY_INFO:
			return Images.getIcon("info.gif"); //$NON-NLS-1$
		case SEVERITY_OK:
		default	:
			return null;
		}
	}
	
	/**
	 * Compares the timestamp millis and, recursively, the children. The timestamp string, the
	 * enriched messages, the sequence number and the parent are not compared. hashCode agrees only
	 * with this default form; the other overloads can report entries as equal whose hash codes
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		// the default way of the equals method: children and timestamp
		// are part of the check
		return equals(obj, false, true);
	}

	public boolean equals(Object obj, boolean ignoreTimestamp) {
		return equals(obj, ignoreTimestamp, true);
	}
	
	public boolean equals(Object obj, boolean ignoreTimestamp, boolean checkChildren) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ErrorLogEntry other = (ErrorLogEntry) obj;
		// Compares millis rather than the timestamp string. An entry whose timestamp failed to
		// parse keeps -1.
		if (!ignoreTimestamp && m_timestampMillis != other.m_timestampMillis)
			return false;
		// Children are compared pairwise in list order. Nested levels always compare their own
		// children, so checkChildren only affects this level.
		if (checkChildren && !childrenEqual(m_children, other.m_children, ignoreTimestamp))
			return false;
		if (m_additionalInfo == null) {
			if (other.m_additionalInfo != null)
				return false;
		} else if (!m_additionalInfo.equals(other.m_additionalInfo))
			return false;
		if (m_code == null) {
			if (other.m_code != null)
				return false;
		} else if (!m_code.equals(other.m_code))
			return false;
		if (m_entryType == null) {
			if (other.m_entryType != null)
				return false;
		} else if (!m_entryType.equals(other.m_entryType))
			return false;
		if (m_entryVersion == null) {
			if (other.m_entryVersion != null)
				return false;
		} else if (!m_entryVersion.equals(other.m_entryVersion))
			return false;
		if (m_longMessageLocalized == null) {
			if (other.m_longMessageLocalized != null)
				return false;
		} else if (!m_longMessageLocalized.equals(other.m_longMessageLocalized))
			return false;
		if (m_longMessageNonLocalized == null) {
			if (other.m_longMessageNonLocalized != null)
				return false;
		} else if (!m_longMessageNonLocalized.equals(other.m_longMessageNonLocalized))
			return false;
		if (m_origin == null) {
			if (other.m_origin != null)
				return false;
		} else if (!m_origin.equals(other.m_origin))
			return false;
		if (m_severity == null) {
			if (other.m_severity != null)
				return false;
		} else if (!m_severity.equals(other.m_severity))
			return false;
		if (m_shortMessageLocalized == null) {
			if (other.m_shortMessageLocalized != null)
				return false;
		} else if (!m_shortMessageLocalized.equals(other.m_shortMessageLocalized))
			return false;
		if (m_shortMessageNonLocalized == null) {
			if (other.m_shortMessageNonLocalized != null)
				return false;
		} else if (!m_shortMessageNonLocalized.equals(other.m_shortMessageNonLocalized))
			return false;
		if (!Arrays.equals(m_stackTrace, other.m_stackTrace))
			return false;
		return true;
	}

	private boolean childrenEqual(final List<ErrorLogEntry> children, final List<ErrorLogEntry> otherChildren, boolean ignoreTimestamp) {
		if (children == otherChildren) {
			return true;
		}
		if ((children == null) || (otherChildren == null)) {
			// we already know that both lists can't be null
			return false;
		}
		final int length = children.size();
		if (otherChildren.size() != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			ErrorLogEntry o1 = children.get(i);
			ErrorLogEntry o2 = otherChildren.get(i);
			if ((o1 == null) ? (o2 != null) : !o1.equals(o2, ignoreTimestamp, true)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_additionalInfo == null) ? 0 : m_additionalInfo.hashCode());
		// List.hashCode recurses into every child's hashCode, so the whole subtree contributes.
		// The parent is not hashed, so there is no cycle.
		result = prime * result + m_children.hashCode();
		result = prime * result + ((m_code == null) ? 0 : m_code.hashCode());
		result = prime * result
				+ ((m_entryType == null) ? 0 : m_entryType.hashCode());
		result = prime * result
				+ ((m_entryVersion == null) ? 0 : m_entryVersion.hashCode());
		result = prime
				* result
				+ ((m_longMessageLocalized == null) ? 0 : m_longMessageLocalized.hashCode());
		result = prime
				* result
				+ ((m_longMessageNonLocalized == null) ? 0 : m_longMessageNonLocalized.hashCode());
		result = prime * result
				+ ((m_origin == null) ? 0 : m_origin.hashCode());
		result = prime * result
				+ ((m_severity == null) ? 0 : m_severity.hashCode());
		result = prime
				* result
				+ ((m_shortMessageLocalized == null) ? 0 : m_shortMessageLocalized.hashCode());
		result = prime
				* result
				+ ((m_shortMessageNonLocalized == null) ? 0 : m_shortMessageNonLocalized.hashCode());
		result = prime * result + Arrays.hashCode(m_stackTrace);
		// Folds the 64-bit millis into 32 bits by XOR-ing its high and low halves.
		result = prime * result + (int) (m_timestampMillis ^ (m_timestampMillis >>> 32));
		return result;
	}

	/**
	 * Walks parent links upward; a root entry returns itself.
	 */
	public ErrorLogEntry getRoot() {
		if (m_parent==null) return this;
		return m_parent.getRoot();
	}
}
