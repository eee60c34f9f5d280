package com.sybero.util.text;

import com.sybero.util.ComponentUtils;
import com.sybero.util.KeyedEnum;
import com.sybero.util.logging.LoggingSupport;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides support methods to ease the writing of XML data as well as
 * reading values from DOM nodes.
 */
public class XMLUtils {
	
	private static final String EMPTY = "";	

	/**
	 * Builder for constructing attribute tags for XML tag syntax. The 
	 * {@link AttributeBuilder} class builds XML attributes that
	 * do not repeat themselves or assume the same names, since
	 * {@link Attrb#equals(Object)} compares attribute names only.
	 */
	public static class AttributeBuilder {
		private boolean xmlFormat = true;
		/**
		 * Insertion-ordered set keyed on attribute name. The first attribute added for a name
		 * wins, later ones with that name are ignored, and output follows insertion order.
		 */
		private final Set<Attrb> attrbs = new LinkedHashSet<>();
		
		public AttributeBuilder() {}
		
		public AttributeBuilder(boolean xmlFormat) {
			this.xmlFormat = xmlFormat;
		}
		
		/**
		 * Returns <code>true</code> if the contents of this builder are rendered
		 * in XML attribute format.
		 */
		public boolean isXmlFormat() {
			return xmlFormat;
		}
		
		/**
		 * Sets the flag indicating if this builder uses XML attribute format
		 * or not.
		 * 
		 * @param xmlFormat
		 */
		public void setXmlFormat(boolean xmlFormat) {
			this.xmlFormat = xmlFormat;
		}
		
		/**
		 * Adds the set of values contained within supplied collection 
		 * 
		 * @param attrbs
		 */
		public void add(Collection<Attrb> attrbs) {
			this.attrbs.addAll(attrbs);
		}
		
		/**
		 * Adds the supplied attributes. An attribute whose name is already
		 * present within this builder is not added.
		 * 
		 * @param array
		 */
		public void add(Attrb... array) {
			add(Arrays.asList(array));
		}
		
		/**
		 * Adds an attribute with the supplied name and value unless the value
		 * is <code>null</code>.
		 * 
		 * @param name
		 * @param value
		 */
		public void add(String name, Object value) {
			if (null != value)
				add(new Attrb(name, value));
		}
		
		/**
		 * Appends the supplied value if it's determined to be valid based on the
		 * result returned from {@link XMLUtils#append(AttributeBuilder, String, Object, Object)}
		 * 
		 * @param name
		 * @param value
		 * @param defaultValue
		 */
		public <T> void add(String name, T value, T defaultValue) {
			XMLUtils.append(this, name, value, defaultValue);
		}
		
		public String toString() {
			StringBuilder builder = new StringBuilder();
			for (Attrb attrb : attrbs) {
				builder.append(attrb.toString(isXmlFormat()));
				// In plain form each attribute goes on its own line; XML form relies on the
				// trailing space each attribute carries.
				if (!isXmlFormat()) {
					builder.append('\n');
				}
			}
			return builder.toString();
		}
		
		public String toUnaryXmlTag(String name) {
			return unary(name, this) + '\n';
		}
		
		public int size() {
			return attrbs.size();
		}
		
		public boolean isEmpty() {
			return attrbs.isEmpty();
		}
		
		public boolean contains(Attrb attrb) {
			return attrbs.contains(attrb);
		}
		
		public Attrb[] toArray() {
			return attrbs.toArray(new Attrb[attrbs.size()]);
		}
		
		public boolean remove(Attrb... removeAttributes) {
			return attrbs.removeAll(Arrays.asList(removeAttributes));
		}
		
		public void clear() {
			attrbs.clear();
		}
	}
	
	public static <T> void append(XMLUtils.AttributeBuilder builder, String name, T value, T defaultValue ) {
		// Written only when the value is non-null and differs from the default; a null default
		// lets every non-null value through. Value 5 with default 5 adds nothing.
		if (null != value && (null == defaultValue || !defaultValue.equals(value))) {
			builder.add(name,value);
		}		
	}
	
	public static <T> void append(List<Attrb> list, String name, T value, T defaultValue) {
		if (null != value && (null == defaultValue || !defaultValue.equals(value))) {
			list.add(new Attrb(name,value));
		}
	}	
	
	/**
	 * Provides semantics for auto-closing XML nested elements.
	 *
	 */
	public static class XmlCloseable implements Closeable {

		private final StringBuilder builder;
		private final String typeName;
		
		private XmlCloseable(StringBuilder builder, String typeName ) {
			this.builder = builder;
			this.typeName = typeName;
		}
		
		public static XmlCloseable open(StringBuilder builder,AttributeBuilder attributes,String typeName) {
			// The start tag is written at once; the matching end tag is written by close.
			builder.append(XMLUtils.open(typeName, attributes)).append('\n');
			return new XmlCloseable(builder, typeName);
		}
		
		/**
		 * Each call appends another end tag, so an instance is meant to be closed once, typically
		 * by try-with-resources, which also keeps nesting order.
		 */
		public void close() {
			builder.append(XMLUtils.close(this.typeName)).append('\n');			
		}		
	}
	
	public static String open(String typeName, AttributeBuilder builder) {
		return open(typeName, builder.toArray());
	}	
	
	public static String open(String typeName,  Collection<Attrb> attributes) {
		return open(typeName, attributes.toArray(new Attrb[attributes.size()]));
	}
	
	public static String open(String typeName, Attrb... attributes) {
		StringBuilder builder = new StringBuilder("<") // init
			.append(typeName);
		
		// The space after the name is added only when attributes exist; each attribute supplies
		// its own trailing space.
		if (attributes.length > 0) {
			builder.append(' ');
		}
		
		for (Attrb attrb : attributes) {
			builder.append(attrb.toString(true));
		}
		builder.append(">");
		return builder.toString();
	}
	
	public static String chain(Attrb... attrbs) {
		return chain(Arrays.asList(attrbs));
	}
	
	public static String chain( Collection<Attrb> c) {
		StringBuilder builder = new StringBuilder();
		for( Attrb attrb : c) {
			builder.append(attrb.toString(true));
		}
		return builder.toString();
	}
	
	/**
	 * Prevent instantiation
	 */
	private XMLUtils() {}

	public static String open(String nodeName) {
		return "<" + nodeName + ">";
	}

	public static String close(String nodeName) {
		return "</" + nodeName + ">";
	}
	
	public static String unary(String nodeName) {
		return "<" + nodeName + "/>";
	}
	
	public static class Attrb {
		private final String name;
		private final Object value;
		
		/**
		 * Returns an attribute for the supplied name and value, or an empty
		 * <code>Optional</code> when the value is non-null and equal to the
		 * default value.
		 * 
		 * @param name
		 * @param value
		 * @param defaultValue
		 */
		public static Optional<Attrb> optionally(String name, Object value, Object defaultValue) {			
			// Unlike append, a null value always yields an attribute, which then renders as
			// nothing in XML form. The name must be non-null here.
			return (null == value  || !Objects.equals(value, defaultValue)) 
					? Optional.of(Attrb.of(Objects.requireNonNull(name), value))
					: Optional.empty();
		}
		
		/**
		 * Returns an empty <code>Optional</code> for a blank value, otherwise
		 * the result of {@link #optionally(String, Object, Object)}.
		 * @param name
		 * @param value
		 * @param defaultValue
		 */
		public static Optional<Attrb> notEmpty(String name, String value, String defaultValue) {
			return (ComponentUtils.isBlank(value))
				? Optional.empty()
				: optionally(name,value, defaultValue);
		}
	
		
		/**
		 * Returns an empty <code>Optional</code> for a blank value, otherwise
		 * an attribute for the supplied name and value.
		 * 
		 * @param name
		 * @param value
		 */
		public static Optional<Attrb> notEmpty(String name, String value) {			
			return (ComponentUtils.isBlank(value)) 
					? Optional.empty()
					: Optional.of(Attrb.of(Objects.requireNonNull(name), value));
		}
		
		public static Attrb of(String name, Object value) {
			return new Attrb(name, value);
		}
		
		public Attrb(String name, Object value) {
			this.name = name;
			// A null name is rejected because equality and hashing depend on the name.
			if (null == name)
				throw new IllegalArgumentException("Name cannot be null for XML attributes");
			this.value = value;
		}

		public String toString() {
			return toString(false);
		}
		
		public String toString(boolean isXmlFormat) {
			boolean isNull = isNull();
			// A null value renders as nothing in XML form, so the attribute is left out of the
			// tag; in the plain form it shows as "name = null".
			if (isNull && isXmlFormat)
				return EMPTY;
			String name = getName();
			Object value = ( isNull ) ? "null" : getValue();
			
			// Enum-like values are written by key in XML form only; the plain form uses the
			// value's own toString.
			if (isXmlFormat && value instanceof KeyedEnum) {
				value = ((KeyedEnum)value).getKey();
			}
			
			return isXmlFormat 
					? XMLUtils.enclose(name,value.toString()) 
					: name + " = " + value;
		}		

		/**
		 * Equality and hash use the name only. A set of attributes therefore holds at most one
		 * entry per name, and removal drops any attribute with that name whatever its value.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Attrb)
				return getName().equals(((Attrb) obj).getName());
			return false;
		}
		
		@Override
		public int hashCode() {
			return getName().hashCode();
		}

		public boolean isNull() {
			return getValue() == null;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}
		
	}
	
	public static String unary(String nodeName, AttributeBuilder builder) {
		StringBuilder b = new StringBuilder("<")
				.append(nodeName);
		// The attribute text comes from the builder's toString, so it follows the builder's format
		// flag rather than forcing XML form.
		if (!builder.isEmpty())
			b.append(' ')
				.append(builder.toString());		
		b.append("/>");
		return b.toString();
	}
	
	public static String unary(String nodeName, Collection<Attrb> values) {
		return unary(nodeName, values.toArray(new Attrb[values.size()]));		
	}
	
	public static String unary(String nodeName, Attrb... values) {
		StringBuilder b = new StringBuilder("<")
			.append(nodeName);
		if (values.length > 0) {
			b.append(' ');
		}
		for (Attrb value : values) {
			b.append(value.toString(true));
		}
		b.append("/>");
		return b.toString();
	}
	
	public static String toTooltipHtml(String... values) {
		StringBuilder builder = new StringBuilder("<html>");
		for (String value : values ) {
			// Values are appended as given, each followed by a line break tag.
			builder.append(value).append("<br>");
		}
		builder.append("</html>");
		return builder.toString();		
	}
	
	public static String writeOptional(String attrName, String attrValue) {
		// Whitespace-only values are omitted; otherwise the untrimmed, escaped value is written
		// with a leading space. A null value fails at trim.
		return attrValue.trim().length() > 0 ? " " + attrName + "=\""
				+ insertCntrlChars(attrValue) + "\"" : "";
	}

	public static String replaceCntrlChars(String str) {
		// Reverses the three entities written by insertCntrlChars; other entities such as &gt; are
		// left as they are.
		str = substitute(str, "&amp;", "&");
		str = substitute(str, "&lt;", "<");
		str = substitute(str, "&quot;", "\"");
		return str;
	}

	public static String insertCntrlChars(String str) {
		// Ampersands must be escaped first. Otherwise the "&" in the "&lt;" and "&quot;" produced
		// below would be escaped again, turning "<" into "&amp;lt;".
		str = substitute(str, "&", "&amp;");
		str = substitute(str, "<", "&lt;");
		str = substitute(str, "\"", "&quot;");
		return str;
	}

	public static String insertCntrlChars(boolean value) {
		return insertCntrlChars(Boolean.toString(value));
	}

	public static String insertCntrlChars(int value) {
		return insertCntrlChars(Integer.toString(value));
	}

	public static String insertCntrlChars(int value, Format format) {
		return insertCntrlChars(format.format(value));
	}

	public static String insertCntrlChars(double value) {
		return insertCntrlChars(Double.toString(value));
	}

	public static String insertCntrlChars(double value, Format format) {
		return insertCntrlChars(format.format(value));
	}

	public static String substitute(String origStr, String oldStr, String newStr) {
		// A null input is treated as empty, so callers always get a non-null string.
		String resultStr = Optional.ofNullable(origStr).orElse("");
		int index = resultStr.indexOf(oldStr);
		while (index >= 0) {
			resultStr = resultStr.substring(0, index) + newStr
					+ resultStr.substring((index + oldStr.length()), resultStr.length());
			// The search resumes after the inserted text, so a replacement that contains the
			// searched text is not rescanned. For example, "a&b" becomes "a&amp;b", and the next
			// search starts at index 6, past "&amp;".
			index = resultStr.indexOf(oldStr, (index + newStr.length()));
		}
		return resultStr;
	}
	
	public static boolean parseBoolean(final String str) {
		// A null string fails here with NullPointerException.
		boolean retVal = Boolean.parseBoolean(str.trim());
		if ( !retVal ) {			
			try {
				// Any text Integer.decode reads as 1 also counts as true, such as "1", "0x1" or
				// "#1". Unparsable text and every other number yield false.
				retVal = Integer.decode( str.trim() ) == 1 ? true : false;
			}
			catch ( Exception e ) {}
		}
		return retVal;
	}	
	

	/**
	 * Performs itemized boundary validation to insure a value will fall within
	 * inclusive min / max bounds.	  	
	 * @param nodes
	 * @param key
	 * @param min
	 * @param max
	 */
	public static double parseBounded(Map nodes, String key, double min, double max) {
		// The key must be present: a missing key gives a null string, and trim then fails with
		// NullPointerException.
		String strVal = XMLUtils.toString(nodes.get(key));
		double retVal = 0.00;
		try {
			retVal = ComponentUtils.NumberUtils.parseDouble(strVal.trim());
			// Bounds are inclusive. This IllegalArgumentException is not caught below, because the
			// catch takes only the NumberFormatException subclass.
			if ( retVal < min || retVal > max ) {
				throw new IllegalArgumentException("Value for \""+key+"\" exceeds bounds of ["+min+" - "+max+"]");
			}
		}
		catch (NumberFormatException exc) {
			// Only on a parse failure is "inf", in any case, accepted; it yields positive infinity
			// and is not checked against max.
			if ( strVal.equalsIgnoreCase("inf")) {
				retVal = Double.POSITIVE_INFINITY;
			}
			else {
				throw new IllegalArgumentException("Illegal double value for node \""+key+"\": "+strVal);				
			}
		}		
		return retVal;
	}
	
	/**
	 * Performs itemized boundary validation to insure a value will fall within
	 * inclusive min / max bounds.   	
	 * @param nodes
	 * @param key
	 * @param min
	 * @param max
	 */
	public static int parseBounded(Map nodes, String key, int min, int max) {
		String strVal = XMLUtils.toString(nodes.get(key));
		int retVal = 0;
		try {
			retVal = ComponentUtils.NumberUtils.parseInteger( strVal.trim() );
			if ( retVal < min || retVal > max ) {
				throw new IllegalArgumentException("Value for \""+key+"\" exceeds bounds of ["+min+" - "+max+"]");
			}
		}
		catch (NumberFormatException exc) {
			// As in the double form, "inf" yields Integer.MAX_VALUE without a bounds check.
			if ( strVal.equalsIgnoreCase("inf")) {
				retVal = Integer.MAX_VALUE;
			}
			else {
				throw new IllegalArgumentException("Illegal integer value for node \""+key+"\": "+strVal);
			}			
		}		
		return retVal;
	}	
		
	public static boolean parseBoolean(Map nodes, String key) {
		String str = XMLUtils.toString(nodes.get(key));		
		boolean retVal = false;
		try {
			retVal = parseBoolean(str.trim());
		}
		catch (NumberFormatException exc) {
			throw new IllegalArgumentException("Illegal integer value for node \""+key+"\": "+str);
		}
		return retVal;
	}

	
	public static int parseInteger(Map nodes, String key) {
		String str = XMLUtils.toString(nodes.get(key));		
		int retVal = 0;
		try {
			retVal = ComponentUtils.NumberUtils.parseInteger(str.trim());
		}
		catch (NumberFormatException exc) {
			throw new IllegalArgumentException("Illegal integer value for node \""+key+"\": "+str);
		}
		return retVal;
	}
	
	public static long parseLong(Map nodes, String key) {
		String str = XMLUtils.toString(nodes.get(key));		
		long retVal = 0;
		try {
			retVal = ComponentUtils.NumberUtils.parseLong(str.trim());
		}
		catch (NumberFormatException exc) {
			throw new IllegalArgumentException("Illegal long value for node \""+key+"\": "+str);
		}
		return retVal;
	}	
	
	public static double parseDouble(Map nodes, String key) {
		String str = XMLUtils.toString(nodes.get(key));		
		double retVal = 0.00;
		try {
			retVal = ComponentUtils.NumberUtils.parseDouble(str.trim());
		}
		catch (NumberFormatException exc) {
			throw new IllegalArgumentException("Illegal double value for node \""+key+"\": "+str);
		}
		return retVal;
	}	

	/**
	 * Parses an integer value that must be one of the supplied enumeration values.
	 * @param nodes
	 * @param key
	 * @param enumVals
	 */
	public static int parseEnumeration(Map nodes, String key, int[] enumVals) {
		String strVal = XMLUtils.toString(nodes.get(key));
		int retVal = 0;
		try {
			retVal = 	ComponentUtils.NumberUtils.parseInteger(strVal.trim());    	
			//check value exists in enumeration
			boolean foundIt = false;
			StringBuilder vals = new StringBuilder();
			// The loop stops at the first match, so the value list is complete only when the error
			// is thrown. It carries a trailing comma: {1,2,4} with "3" reports "[1,2,4,]". An
			// empty array always fails.
			for ( int ii = 0; ii < enumVals.length && !foundIt; ii++) {
				foundIt = ( retVal == enumVals[ii] ) ? true : false;
				vals.append(enumVals[ii]).append(',');		    		
			}
			if ( foundIt == false) {
				throw new IllegalArgumentException("Value for \""+key+"\" does not exist in the set ["+vals.toString()+"]");		    	
			}
		}
		catch (NumberFormatException exc) {
			throw new IllegalArgumentException("Illegal integer value for node \""+key+"\": "+strVal);
		}		
		return retVal;
	}    
    
	private static String toString(Object o) {
		String value = null;
		
		// Only an exact String is returned as is. A DOM node yields its node value, which is null
		// for element nodes, and anything else yields its toString.
		if (null == o || o.getClass() == String.class) {
			return (String)o;
		}
		else if (o instanceof Node ) {				
			value = ((Node)o).getNodeValue();
		}
		else {
			value = o.toString();
		}
		return value;
	}	

	/**
	 * Populates a {@link Map} of {@link String} keys and values based on the list 
	 * of nodes that are extracted from the supplied {@link NamedNodeMap}. For
	 * each name value pair that is added to the map, a call is made to 
	 * {@link #replaceCntrlChars(String)} in order to replace control characters.
	 *
	 * @param nodes
	 * @param mandatoryNodeList
	 * @throws IllegalArgumentException
	 */
	public static Map<String, String> parseNodes(
			NamedNodeMap nodes,
			final List<String> mandatoryNodeList) throws IllegalArgumentException {
		// With an empty requirement set, no node is mandatory.
		return parseNodes(nodes,mandatoryNodeList,new HashSet<>());
	}	
	
	/**
	 * Populates a {@link Map} of {@link String} keys and values based on the list 
	 * of nodes that are extracted from the supplied {@link NamedNodeMap}. For
	 * each name value pair that is added to the map, a call is made to 
	 * {@link #replaceCntrlChars(String)} in order to replace control characters.
	 * 
	 * @param nodes
	 * @param mandatoryNodeList
	 * @param requiredAttributes
	 * @throws IllegalArgumentException
	 */
	public static Map<String, String> parseNodes(
			NamedNodeMap nodes,
			final List<String> mandatoryNodeList,
			final String... requiredAttributes) throws IllegalArgumentException {
		return parseNodes(nodes,mandatoryNodeList,new HashSet<>(Arrays.asList(requiredAttributes)));
	}
	
	/**
	 * Populates a {@link Map} of {@link String} keys and values based on the list 
	 * of nodes that are extracted from the supplied {@link NamedNodeMap}. For
	 * each name value pair that is added to the map, a call is made to 
	 * {@link #replaceCntrlChars(String)} in order to replace control characters.
	 * 
	 * @param nodes
	 * @param mandatoryNodeList
	 * @param requiredAttributes
	 * @throws IllegalArgumentException
	 */
	public static Map<String, String> parseNodes(
			NamedNodeMap nodes,
			final List<String> mandatoryNodeList,
			final Set<String> requiredAttributes) throws IllegalArgumentException {
		return parseNodes(new NodeMap(nodes),mandatoryNodeList,requiredAttributes);		
	}

	/**
	 * Populates a {@link Map} of {@link String} keys and values based on the list 
	 * of nodes that are extracted from the supplied {@link NodeMap}. For 
	 * each name value pair that is added to the map, a call is made to 
	 * {@link #replaceCntrlChars(String)} in order to replace control characters.
	 * 
	 * @param nodes
	 * @param mandatoryNodeList
	 * @param requiredAttributes
	 * @throws IllegalArgumentException
	 */
	public static Map<String, String> parseNodes(
			NodeMap nodes,
			final List<String> mandatoryNodeList,
			final String... requiredAttributes) throws IllegalArgumentException {
		return parseNodes(nodes,mandatoryNodeList,new HashSet<>(Arrays.asList(requiredAttributes)));		
	}
	
	/**
	 * Extracts the values of the nodes named in <code>nodeNames</code> from the
	 * supplied {@link NodeMap}. A node whose name is in <code>requirements</code>
	 * but which is absent results in an {@link IllegalArgumentException}.
	 * 
	 * @param nodeMap
	 * @param nodeNames
	 * @param requirements
	 * @throws IllegalArgumentException
	 */
	public static Map<String,String> parseNodes(
		final NodeMap nodeMap,
		final List<String> nodeNames,
		final Set<String> requirements) throws IllegalArgumentException {
		Map<String,String> retMap = new HashMap<>();
		Node rNode;
		for (String name : nodeNames) {
			rNode = nodeMap.get(name);
			// Names in the requirement set are checked only when they also appear in the name
			// list. The missing node is null, so the message carries no " from" suffix.
			if (null == rNode && requirements.contains(name))
				throw createMissingNode(name, rNode);
			else if (null != rNode) {
				// Node values are decoded before storing; a null node value is stored as an empty
				// string because substitute maps null to "".
				String value = replaceCntrlChars(rNode.getNodeValue());
				retMap.put(name, value);
			}
		}		
		return retMap;		
	}	
	
	public static NodeMap parseChildren(
		NodeList nodeList,
		final List<String> requiredNames,
		final String... requiredNodes) throws IllegalArgumentException {
		return parseChildren(new NodeMap(nodeList),
				requiredNames,
				new HashSet<>(Arrays.asList(requiredNodes)));
	}
	
	public static NodeMap parseChildren(
			NamedNodeMap nodes,
			final List<String> nodeNames,
			final String... requiredNodes) throws IllegalArgumentException {
		return parseChildren(new NodeMap(nodes),
			 nodeNames,
			 requiredNodes);
	}
	
	public static NodeMap parseChildren(
			NodeMap nodeMap,
			final List<String> nodeNames,
			final String... requiredNodes) throws IllegalArgumentException {		
		return parseChildren(nodeMap, nodeNames, new HashSet<>(Arrays.asList(requiredNodes)));
	}
	
	public static NodeMap parseChildren(
			NodeList nodeList,
			final List<String> nodeNames,
			final Set<String> requiredNodes) throws IllegalArgumentException {
		return parseChildren(new NodeMap(nodeList), nodeNames, requiredNodes);
	}
	
	public static NodeMap parseChildren(
			NamedNodeMap nodes,
			final List<String> nodeNames,
			final Set<String> requiredNodes) throws IllegalArgumentException {
		return parseChildren(new NodeMap(nodes), nodeNames, requiredNodes);
	}
	
	/**
	 * Collects the nodes named in <code>nodeNames</code> from the supplied
	 * {@link NodeMap}, failing when a node listed in <code>requiredNodes</code>
	 * is absent.
	 */
	public static NodeMap parseChildren(
			NodeMap nodeMap,
			final List<String> nodeNames,
			final Set<String> requiredNodes) throws IllegalArgumentException {
		NodeMap retMap = new NodeMap();
		Node rNode;
		for (String name : nodeNames) {
			rNode = nodeMap.get(name);
			if (null == rNode && requiredNodes.contains(name))
				throw createMissingNode(name, rNode);
			else if (null != rNode) {
				// The result is keyed by node name, which is the name the source map was looked up
				// with.
				retMap.put(rNode.getNodeName(), rNode);
			}
		}
		return retMap;
	}
	
	/**
	 * Collects the values of the public static fields of the supplied object's
	 * class whose names start with "PROPERTY".
	 * 
	 * @param obj
	 */
	public static List<String> getPropertyNames(Object obj) {
		return getPropertyNames(obj, "PROPERTY");
	}
	
	/**
	 * Collects the values of the public static fields of the supplied object's
	 * class whose names start with the supplied prefix.
	 * 
	 * @param obj
	 * @param prefix
	 */
	public static List<String> getPropertyNames(Object obj, String prefix) {
		List<String> retVal = new ArrayList<>();
		// getFields returns public fields, inherited ones included, in no fixed order. Only static
		// fields are read, so the object serves only to pick the class.
		Field fields[] = obj.getClass().getFields();
		for ( Field field : fields ) {
			if ( Modifier.isStatic(field.getModifiers())) {
				if ( field.getName().startsWith(prefix)) {
					try {
						// String.valueOf turns a null field value into "null". A field that cannot
						// be read is reported to standard error and skipped.
						String value = String.valueOf(field.get(obj));
						retVal.add(value);
					}
					catch ( Exception exc ) {
						exc.printStackTrace(System.err);
					}
				}
			}
		}
		// An empty result is logged as severe but still returned rather than thrown.
		if ( retVal.isEmpty()) {
			LoggingSupport.getDefault()
				.netdev()
				.log(Level.SEVERE,"No property names found within class {0}", obj.getClass());
		}
		return retVal;
	}
	
	public static String element(String name, String value) {
		StringBuilder builder = new StringBuilder(open(name)).append('\n');
		builder.append(insertCntrlChars(value)).append('\n');
		return builder.append(close(name)).toString();
	}
	
	public static String element(String name, boolean value) {
		StringBuilder builder = new StringBuilder(open(name)).append('\n');
		builder.append(insertCntrlChars(value)).append('\n');
		return builder.append(close(name)).toString();
	}
	
	public static String element(String name, int value) {
		StringBuilder builder = new StringBuilder(open(name)).append('\n');
		builder.append(insertCntrlChars(value)).append('\n');
		return builder.append(close(name)).toString();
	}
	
	/**
	 * No long overload of insertCntrlChars is present, so the value is converted to its decimal
	 * text first: 5 is written as 5.
	 */
	public static String element(String name, long value) {
		StringBuilder builder = new StringBuilder(open(name)).append('\n');
		builder.append(insertCntrlChars(Long.toString(value))).append('\n');
		return builder.append(close(name)).toString();
	}
	
	public static String element(String name, double value) {
		StringBuilder builder = new StringBuilder(open(name)).append('\n');
		builder.append(insertCntrlChars(value)).append('\n');
		return builder.append(close(name)).toString();
	}
	
	public static String encloseAndClose( final String nodeName, final String attrKey, final Object attrValue ) {
			// The value must be non-null. The result has no space before "/>", unlike tags built
			// from attribute objects.
			if (null == attrValue)
				throw new IllegalArgumentException("value cannot be null");		
			return "<" + nodeName + " "
					+ attrKey + "=\""
					+ insertCntrlChars(attrValue.toString()) + "\"/>";
	}
	
    /**
     * Every attribute ends with a trailing space, so tags built from attributes look like <x a="1"
     * > and chained attributes need no separator.
     */
    public static String enclose( final String attrName, final String attrValue ) {
        return attrName + "=\""
                + insertCntrlChars(attrValue) + "\" ";
    }

    public static String enclose( final String attrName, final Number attrValue ) {
        return attrName + "=\""
                + insertCntrlChars(attrValue.toString() ) + "\" ";
    }
    
    public static String enclose( final String attrName, final Number attrValue, NumberFormat format ) {
        return attrName + "=\""
                + insertCntrlChars(format.format(attrValue) ) + "\" ";
    }
    
    public static String enclose( final String attrName, final boolean attrValue ) {
        return attrName + "=\""
                + insertCntrlChars(Boolean.toString(attrValue) ) + "\" ";
    }	
    
	public static class NodeCollection extends ArrayList<Node> {
				
		private static final long serialVersionUID = 3043409924515888417L;
		
		public static NodeCollection of(Node... nodes ) {
			NodeCollection c = new NodeCollection();			
			for ( int ii = 0; ii < nodes.length; ii++) {
				c.add(nodes[ii]);
			}
			return c;			
		}
		
		public static NodeCollection of() {
			return new NodeCollection();
		}
		
		public static NodeCollection of( NamedNodeMap nnpm ) { 
			return new NodeCollection(nnpm);			
		}
		
		public static NodeCollection of( NamedNodeMap nnpm, Predicate<Node> filter ) { 
			return new NodeCollection(nnpm, filter );			
		}
		
		public static NodeCollection of(NodeList nl) {
			return new NodeCollection(nl);
		}
		
		public static NodeCollection of(NodeList nl,Predicate<Node> filter ) {
			return new NodeCollection(nl,filter);
		}

		public NodeCollection() {
			super();
		}
		
		public NodeCollection(NamedNodeMap namedNodes,Predicate<Node> filter) {
			super();
			// A null node map yields an empty collection; the filter is applied to each item in
			// order.
			if ( null != namedNodes ) {
				int numElements = namedNodes.getLength();				
				for (int ii = 0; ii < numElements; ii++) {
					if ( filter.test( namedNodes.item(ii))) {
						this.add(namedNodes.item(ii));
					}
				}
			}
		}

		public NodeCollection(NamedNodeMap namedNodes) {
			this(namedNodes, node -> { return true; });
		}

		public NodeCollection(NodeList nodeList) {
			this(nodeList, node -> { return true; });
		}
		
		public NodeCollection(NodeList nodeList,Predicate<Node> filter) {
			super();
			if ( null != nodeList ) {
				int numElements = nodeList.getLength();				
				for (int ii = 0; ii < numElements; ii++) {
					Node n = nodeList.item(ii);
					if ( filter.test( n ) ) {
						this.add(n);
					}
				}
			}
		}
	}
	
	public static class NodeMap extends HashMap<String,Node> {		
		private static final long serialVersionUID = -846746954786701236L;
		
		public NodeMap() {
			super();
		}

		public NodeMap(NamedNodeMap namedNodes) {
			super();
			if ( null != namedNodes ) {
				int numElements = namedNodes.getLength();
				for (int ii = 0; ii < numElements; ii++) {
					
					Node n = namedNodes.item(ii);

					put(n.getNodeName(),n);
				}
			}
		}

		public NodeMap(NodeList nodeList) {
			super();
			if ( null != nodeList ) {
				int numElements = nodeList.getLength();
				for (int ii = 0; ii < numElements; ii++) {
					Node n = nodeList.item(ii);
					// Children with the same name overwrite each other, so only the last one with
					// a given name is kept; all text children share the DOM name "#text".
					put(n.getNodeName(),n);
				}
			}
		}
		
		public Node getNode(String key) {
			return get(key);
		}		
	}
	
	public static class RequirementsSet extends HashSet<String> {
		private static final long serialVersionUID = -4916633940668033758L;
		
		/**
		 * Only the key is kept and the value is ignored, so the set records which attribute names
		 * were seen.
		 */
		public void put(String attrKey, String attrValue) {
			add(attrKey);
		}
	}

	public static String readTextFile(InputStream is) throws IOException {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			String line;
			// readLine drops the line terminator, so every line, the last included, ends with a
			// single "\n" whatever the input used. The reader uses the platform default charset.
			while( null != ( line = reader.readLine()) ) {
				text.append(line).append("\n");				
			}		
		} 
		return text.toString();		
	}	
	
	public static String getTextContent(Node n) {		
		if ( null != n ) {					
			// A text or CDATA node returns its own trimmed value, or null when it has none.
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {					
				String t = n.getNodeValue();
				if ( null == t ) {						
					return null; 
				}
				else return t.trim();
			}
			else if (n.hasChildNodes()) {					
				// Only direct children are searched, and the first text or CDATA child that is
				// non-blank after trimming wins. Anything else yields an empty string.
				NodeList nodes = n.getChildNodes();					
				for ( Node c : NodeCollection.of( nodes ) ) {
					if ( c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {					
						String t = c.getNodeValue();
						t =  ( null == t ) ? EMPTY : t.trim();
						if ( t.length() > 0 )
							return t;
					}
				}
			}
		}
		return EMPTY;			
	}	
	
	public static boolean containsNonNull(Object... values) {
		boolean result = false;
		// Stops at the first non-null value; no arguments yields false.
		for ( int ii = 0; ii < values.length && !result; ii++) {
			result = values[ii] != null;
		}
		return result;
	}
	
	public static IllegalArgumentException createMissingNode(String nodeName, Object thisObject) {
		// The suffix names the class of the supplied object only when one is given.
		return new IllegalArgumentException("Mandatory node ["+nodeName+"] missing"+ 
				( ( thisObject == null ) ? EMPTY : " from " + thisObject.getClass().getSimpleName()));
	}
	
	/**
	 * Words kept in lower case by {@link #xmlToTitle(String)} unless they start the title.
	 */
	private static final Set<String> LOWERCASE_WORDS = 
			new HashSet<>(Arrays.asList(new String[] {"and", "or", "but", "nor", "for", "so", "yet", 
					 "a", "an", "the", 
					 "in", "on", "at", "to", "by", "of"			
				}));
	
	public static String xmlToTitle(String value) {
		if (null == value || value.trim().isEmpty())
			return value;
		StringBuilder builder = new StringBuilder();
		String[] words = value.split("_");
		for (int ii = 0; ii < words.length; ii++) {
			
			// Each underscore-separated word is lowercased. Small joining words stay lowercase
			// unless first; others get an upper-case first letter, so "END_OF_FILE" becomes "End
			// of File".
			String word = words[ii].toLowerCase();
			if ( ii != 0 && LOWERCASE_WORDS.contains( word ) ) {
				builder.append(word);
			}
			else {
				
				builder.append(Character.toUpperCase(word.charAt(0)))
					.append(word.substring(1));
			}
			if ( ii < words.length - 1)
				builder.append(" ");
		}
		return builder.toString();
	}
	
	public static String pacaltoTitle(String pascal) {
		if ( null == pascal || pascal.trim().isEmpty() )
			return pascal;
		// A space goes before every ASCII capital and the leading one is trimmed: "MaxValue"
		// becomes "Max Value", "ID" becomes "I D".
		return pascal.replaceAll("([A-Z])", " $1").trim();
	}
	
}
