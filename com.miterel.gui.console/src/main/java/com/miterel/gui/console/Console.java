/*
 * Runs the command-line front end. start cleans and parses the arguments and sets up licensing
 * from the installed edition. It then prints help, license or version text, or loads a project
 * file and either lists its patterns, data sources and agents or runs one agent. Before a run,
 * setInitUrls can replace the agent's start URLs from a file, and loadParameters (or repeated
 * -param options) supplies one parameter map per run. runAgent wires an executor whose logger and
 * listener print through traceAgentMessage. Bad arguments and unreadable inputs go through
 * terminate, which throws TerminateException out of start; licensing failures call System.exit
 * instead.
 */
package com.miterel.gui.console;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.NullOutputStream;
import com.lyubin.commons.security.Feature;
import com.lyubin.commons.security.FeatureExpirationDate;
import com.lyubin.commons.security.FeatureTrial;
import com.lyubin.commons.security.FeatureUserEmail;
import com.lyubin.commons.security.FeatureUserFirstName;
import com.lyubin.commons.security.FeatureUserLastName;
import com.lyubin.commons.security.LicenseManagerException;
import com.miterel.browser.IBrowser;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.commons.utils.MutableObject;
import com.miterel.commons.utils.csv.CsvReader;
import com.miterel.core.Security;
import com.miterel.core.MiteRel;
import com.miterel.core.browser.BrowserEngineInitializer;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.datasource.excel.drivers.ICell;
import com.miterel.core.datasource.excel.drivers.IRow;
import com.miterel.core.datasource.excel.drivers.ISheet;
import com.miterel.core.datasource.excel.poi.POIWorkbook;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentExecutor;
import com.miterel.core.engine.IAgentListener;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.ILogger;
import com.miterel.core.engine.IParamProvider;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.IUserParam;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.UrlItem;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.patterns.IPattern;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.BlockStatement;
import com.miterel.core.engine.statements.LoadPageStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.core.engine.statements.iterators.ListIterator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state across runs except the debug flag, so one instance can serve a single start call.
 */
public class Console
{
	private static final String OPT_URLFILE = "urlfile";
	private static final String OPT_PARAM = "param";
	private static final String OPT_PARAMSHEET = "paramsheet";
	private static final String OPT_PARAMFILE = "paramfile";
	private static final String OPT_PARAMSEPARATOR = "paramseparator";
	private static final String DBG = "dbg";
	/**
	 * Message kinds passed to traceAgentMessage; they select the printed prefix, and any other
	 * value prints nothing.
	 */
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private static final String TRIAL_LIMIT_MESSAGE_PAGES = "Trial limitation:\n\tThis is the unregistered version.\n"
			+ "\tYou may retrieve data only from the first {0} pages of the web site.\n"
			+ "\tThe registered version does not have any functionality restrictions.\n"
			+ "\tTo purchase product please visit link http://www.vendor.example/purchase/";
	
	private static final String TRIAL_LIMIT_MESSAGE_TIME = "Trial limitation:\n\tThis is the unregistered version.\n"
			+ "\tYou may run extraction only 10 minutes.\n"
			+ "\tThe registered version does not have any functionality restrictions.\n"
			+ "\tTo purchase product please visit link http://www.vendor.example/purchase/";
	private static final String TRIAL_LIMIT_MESSAGE_ROWS = "Trial limitation:\n\tThis is the unregistered version.\n"
			+ "\tYou may store only {0} rows of the data source.\n"
			+ "\tThe registered version does not have any functionality restrictions.\n"
			+ "\tTo purchase product please visit link http://www.vendor.example/purchase/";

	private static final String TRIAL_LIMIT_MESSAGE_DETAIL = "Trial limitation:\n\tThis is the unregistered version.\n"
			+ "\tYou may retrieve data only from the {0} details pages of the web site.\n"
			+ "\tThe registered version does not have any functionality restrictions.\n"
			+ "\tTo purchase product please visit link http://www.vendor.example/purchase/";

	/**
	 * Set from -dbg inside start; it is recorded only after help, -lic and -version have been
	 * ruled out.
	 */
	private boolean debug;

	/**
     * This is the main entry point for command line parsing. Prints the usage
     * message when no arguments or "-help" are given, otherwise loads the
     * project and performs the requested action.
     * 
     * @param rawArgs
     *            String[]
     */
    @SuppressWarnings("static-access")
	public void start(String[] rawArgs) throws TerminateException
    {
    	// Options are matched on the cleaned copy, so an en dash typed or pasted in place of a
    	// hyphen still starts an option.
    	String args[] = cleanArgs(rawArgs);
    	
    	
    	PosixParser parser = new PosixParser();
    	
    	// parse the command line arguments
    	Options opts = new Options();
    	
    	// OptionBuilder keeps its settings in static state until create is called, so each
    	// with/has group must be followed by its own create before the next option is described.
    	OptionBuilder.withArgName("project");
    	OptionBuilder.withDescription("path to the project file");
    	OptionBuilder.hasArg();
    	// These local Option variables shadow the static name constants of the same spelling for
    	// the rest of start; OPT_PARAMFILE.getOpt() below reads the option, not the string.
    	Option OPT_FILE = OptionBuilder.create("file");
    	
    	OptionBuilder.withArgName("file");
    	OptionBuilder.withDescription("file with init urls");
    	OptionBuilder.hasArg();
    	Option OPT_URLFILE = OptionBuilder.create(Console.OPT_URLFILE);

    	OptionBuilder.withArgName("type");
    	OptionBuilder.withDescription("list objects in the project file");
    	Option OPT_LIST = OptionBuilder.create("list");
    	
    	OptionBuilder.withArgName("agent");
    	OptionBuilder.withDescription("run specified agent");
    	OptionBuilder.hasArg();
    	Option OPT_RUN = OptionBuilder.create("run");
    	
    	OptionBuilder.withArgName("parameter=value");
    	// With two arguments and '=' as separator, "-param Query=books" yields value 0 "Query" and
    	// value 1 "books".
    	OptionBuilder.hasArgs(2);
    	OptionBuilder.withValueSeparator('=');
    	OptionBuilder.withDescription("set up agent's parameter value");
    	Option OPT_PARAM = OptionBuilder.create(Console.OPT_PARAM);
    	
    	OptionBuilder.withArgName("file");
    	OptionBuilder.withDescription("pass parameters to agent from CSV, Excel or XML file");
    	OptionBuilder.hasArgs(1);
    	Option OPT_PARAMFILE = OptionBuilder.create(Console.OPT_PARAMFILE);
    	
    	OptionBuilder.withArgName("sheet");
    	OptionBuilder.withDescription("Excel sheet name containing parameters");
    	OptionBuilder.hasArgs(1);
    	Option OPT_PARAMSHEET = OptionBuilder.create(Console.OPT_PARAMSHEET);
    	
    	OptionBuilder.withArgName("separator");
    	OptionBuilder.withDescription("CSV file separator");
    	OptionBuilder.hasArgs(1);
    	Option OPT_PARAMSEPARATOR = OptionBuilder.create(Console.OPT_PARAMSEPARATOR);
    	
    	Option OPT_HELP = new Option("help", false, "print this message");
    	Option OPT_VERSION = new Option("version", false, "print miterel version");
    	Option OPT_SILENT = new Option("silent", false, "silent mode");
    	Option OPT_LIC = new Option("lic", false, "print license information");
    	Option OPT_DEBUG = new Option(Console.DBG, false, "run debug mode");
    	
    	opts.addOption(OPT_HELP);
    	opts.addOption(OPT_FILE);
    	opts.addOption(OPT_LIST);
    	opts.addOption(OPT_RUN);
    	opts.addOption(OPT_SILENT);
    	opts.addOption(OPT_VERSION);
    	opts.addOption(OPT_LIC);
    	opts.addOption(OPT_URLFILE);
    	opts.addOption(OPT_DEBUG);
    	opts.addOption(OPT_PARAM);
    	opts.addOption(OPT_PARAMFILE);
    	opts.addOption(OPT_PARAMSHEET);
    	opts.addOption(OPT_PARAMSEPARATOR);
    	
    	// initializing license manager
    	try
    	{
			// Licensing must be set up before any branch runs, because -lic and -version read
			// license features; a missing edition or a LicenseManagerException ends the process
			// with exit code 0.
			String productEdition = MiscUtils.getMiteRelEdition();
			if(productEdition == null)
    		{
    			println("MiteRel installation is corrupted. Please reinstall.");
    			System.exit(0);
    		}
			Security.init(productEdition);
		}
    	catch (LicenseManagerException e1)
		{
    		e1.printStackTrace();
    		System.exit(0);
		}
    	
    	try
    	{
    		CommandLine cmd = parser.parse(opts, args);
    		// The check uses the cleaned array, which has the same length as the raw one, so an
    		// empty command line prints help.
    		if (args.length == 0 || cmd.hasOption("help"))
    		{
    			// automatically generate the help statement
    			HelpFormatter formatter = new HelpFormatter();
    			formatter.printHelp("ws4console.exe", opts);
    		}
    		else if (cmd.hasOption("lic"))
    		{
    			println(getLicensInfo());
    		}
    		else if (cmd.hasOption("version"))
    		{
    			printVersionInformation();
    		}
    		else
    		{
    			boolean debug = cmd.hasOption(Console.DBG);
    			this.debug = debug;
    			// The DEBUG system property takes precedence over -dbg; without either, System.err
    			// is swapped for a discarding stream, so later printStackTrace calls produce no
    			// output.
    			if(StringUtils.equalsIgnoreCase(System.getProperty("DEBUG"), "true"))
    			{
    				MiscUtils.initLog4J(Application.class, "log4j_dbg.txt"); 
    			}
    			else if(debug)
    			{
    				MiscUtils.initLog4J(Application.class, "log4j_std.txt");
    			}
    			else
    			{
    				System.setErr(new PrintStream(new NullOutputStream()));
    				MiscUtils.initLog4J(Application.class, "log4j_err.txt");
    			}
    			
    			printWelcome();
    			System.err.println(cmd.hasOption("run"));
    			System.err.println(cmd.hasOption("-run"));
    			
    			// project path param
    			if(!cmd.hasOption("file"))
    			{
    				// Thrown inside the same try, so the catch below turns it into the termination
    				// message "Invalid command line argument - Missing 'file' property".
    				throw new ParseException("Missing 'file' property");
    			}
    			String projectPath = cmd.getOptionValue("file");
    			File projectFile = new File(projectPath);
    			if(!projectFile.exists())
    			{
    				// terminate throws, so execution never reaches the load with a missing file.
    				terminate(MessageFormat.format("File ''{0}'' does not exisits", projectPath));
    			}
    			
    			// data model
    			Project model = null;
    			
				ProjectSerializer serializer = new ProjectSerializer();
				
				try
				{
					model = serializer.load(projectPath);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
					terminate(MessageFormat.format("Error while reading project file ''{0}'' occured - {1}", projectPath, e.getLocalizedMessage()));
				}
				
				System.out.println(MessageFormat.format("Project ''{0}'' loaded", projectPath));
				
				// -list
				if (cmd.hasOption("list"))
				{
					// -list takes no value here, so every object kind is always listed.
					showObjects(model, "all");
				}
				// -run
				else if(cmd.hasOption("run"))
				{
					String agentName = cmd.getOptionValue("run");
					Agent agent = model.getAgent(agentName);
					if (agent == null)
					{
						terminate(MessageFormat.format("Agent ''{0}'' is not found in the ''{1}''", agentName, projectPath));
					}
					
					// URLs are replaced on the agent before any run, so every parameter set below
					// runs with the same start URLs.
					if(cmd.hasOption(Console.OPT_URLFILE))
					{
						setInitUrls(agent, cmd.getOptionValue(Console.OPT_URLFILE));
					}
					
					Map<String, String> param2value = Maps.newHashMap();
					List<Map<String, String>> paramMap = null;
					
					// parameters from a file or from the command line
					if(cmd.hasOption(OPT_PARAMFILE.getOpt()))
					{
						paramMap = loadParameters(agent, cmd);
						System.out.println(MessageFormat.format("Loaded {0} parameters from ''{1}''", paramMap.size(), new File(cmd.getOptionValue(Console.OPT_PARAMFILE)).getAbsolutePath()));
					}
					else
					{
						// Each -param occurrence appears as its own Option, so several can be
						// given; a repeated name keeps the last value because later puts
						// overwrite.
						for(Option opt : cmd.getOptions()) 
						{
							if (opt.getOpt().equalsIgnoreCase(Console.OPT_PARAM))
						    {
						    	String paramName = opt.getValue(0);
						    	String paramValue = opt.getValue(1);
						    	// Keys are lower-cased and trimmed to match the lower-cased lookup
						    	// in runAgent's parameter provider, so "-param ' Query'=x" is
						    	// found for a parameter named "query".
						    	param2value.put(StringUtils.trim(paramName.toLowerCase()), paramValue);
						    }
						}
						// The command-line path always yields exactly one map, possibly empty, so
						// the agent runs once even without parameters.
						paramMap = Lists.newArrayList();
						paramMap.add(param2value);
					}
					
					// The agent runs once per map in order; a parameter file with no data rows
					// runs it zero times.
					for (Map<String, String> name2value : paramMap)
					{
						runAgent(agent, name2value);
					}
				}
				else
				{
					println("No action is specified, use -run <Agent> to start agent execution.");
				}
    		}
    	}
    	catch( ParseException exp )
    	{
    		terminate("Invalid command line argument - " + exp.getLocalizedMessage());
    	}
    }
    
    /**
     * Sanitizes command line arguments.
     * 
     * The processing procedure replaces currently long dash ('-')
     * character with regular dash char.
     * @param args
     */
    private String[] cleanArgs(String[] args)
    {
    	String[] result = new String[args.length];
    	for(int i = 0; i < result.length; i++)
    	{
    		// Only U+2013 is mapped; other dash-like characters pass through unchanged.
    		result[i] = StringUtils.replaceChars(args[i], '\u2013', '-');
    	}
    	return result;
	}

    /**
     * Reads parameter sets from an Excel, CSV/text or XML file.
     * @param agent
     * @param cmd
     * @return list of parameter maps; an unsupported file type terminates
     * @throws TerminateException 
     */
	private List<Map<String,String>> loadParameters(Agent agent, CommandLine cmd) throws TerminateException
	{
		// Here OPT_PARAMFILE is the static option name, since the local Option variables of start
		// are out of scope.
		final String paramFilePath = cmd.getOptionValue(OPT_PARAMFILE);
		
		File file = new File(paramFilePath);
		if(!file.exists())
		{
			terminate(MessageFormat.format("File ''{0}'' does not exisits", paramFilePath));
		}
		
		// The extension alone selects the format, compared without case, so "PARAMS.XLS" counts as
		// Excel.
		String ext = FilenameUtils.getExtension(paramFilePath);
		if(StringUtils.equalsIgnoreCase(ext, "xls"))
		{
			String sheetName = cmd.getOptionValue(Console.OPT_PARAMSHEET);
			if(StringUtils.isBlank(sheetName))
			{
				terminate(MessageFormat.format("Missing ''{0}'' parameter to determine sheet", OPT_PARAMSHEET));
			}
			
			POIWorkbook book = new POIWorkbook();
			try
			{
				book.open(paramFilePath);
				ISheet sheet = book.getSheet(sheetName);
				if (sheet == null)
				{
					terminate(MessageFormat.format("Sheet ''{0}'' is not found in the ''{1}''", sheetName, paramFilePath));
				}

				// reading headers
				String[] names = readRowValuesLowCase(sheet.getRow(0));
				
				checkParamNames(agent, names);
				
				List<Map<String, String>> result = new ArrayList<Map<String,String>>();
				int ri = 1;
				// Data rows are read from index 1 until the sheet returns no row, so the first gap
				// in the rows ends the list.
				while(true)
				{
					IRow row = sheet.getRow(ri);
					if(row == null)
					{
						break;
					}
					
					HashMap<String, String> item = Maps.newHashMap();
					
					for(int i = 0, m = names.length; i < m; i++)
					{
						// Columns past the header width are ignored, and an absent cell leaves its
						// key out of the map, so the provider yields null for it; Excel values are
						// stored untrimmed.
						ICell cell = row.getCell(i);
						if(cell != null)
						{
							item.put(names[i], cell.getCellValue());
						}
					}
					
					result.add(item);
					
					ri++;
				}
				return result;
			}
			catch (IOException e)
			{
				terminate(MessageFormat.format("Failed to load Excel file: ''{0}''", e.getLocalizedMessage()));
			}
		}
		else if(StringUtils.equalsIgnoreCase(ext, "txt") || StringUtils.equalsIgnoreCase(ext, "csv"))
		{
			try
			{
				List<Map<String, String>> result = new ArrayList<Map<String,String>>();
				CsvReader reader = null;
				if(cmd.hasOption(OPT_PARAMSEPARATOR))
				{
					// The value is trimmed before the checks, so ";" is accepted, ";;" is rejected
					// as too long, and a blank or whitespace-only value, including a tab, is
					// rejected as invalid.
					String separator = StringUtils.trimToEmpty(cmd.getOptionValue(OPT_PARAMSEPARATOR));
					if(separator.length() > 1)
					{
						terminate("CSV field seprator must be a single char");
					}

					if(separator.isEmpty())
					{
						terminate("Invalid CSV field separator value");
					}
					
					reader = new CsvReader(paramFilePath, separator.charAt(0));
				}
				else
				{
					reader = new CsvReader(paramFilePath);	
				}
				// Whitespace is kept by the reader so that the code below sees the raw field; a
				// truly empty field becomes null, while "  " is trimmed to an empty string and
				// stays non-null.
				reader.setTrimWhitespace(false);
				
				reader.readHeaders();
				ArrayList<String> headers = new ArrayList<String>();
				for(String h : reader.getHeaders())
				{
					headers.add(StringUtils.trimToEmpty(h.toLowerCase()));
				}
				String[] names = ArrayHelper.toArray(headers, String.class);
				
				checkParamNames(agent, names);
				
				while (reader.readRecord())
				{
					Map<String, String> item = Maps.newHashMap();
					String[] values = reader.getValues();
					// Pairing stops at the shorter of values and headers: extra fields are
					// dropped, and a short record leaves the trailing keys absent.
					for(int i = 0, m = Math.min(values.length, names.length); i < m; i++)
					{
						String value = values[i];
						item.put(names[i], value.isEmpty() ? null : StringUtils.trim(value));
					}
					result.add(item);
				}
				
				return result;
			}
			catch (Exception e)
			{
				terminate(MessageFormat.format("Failed to load CSV (Text) file: ''{0}''", e.getLocalizedMessage()));
			}
		}
		else if(StringUtils.equalsIgnoreCase(ext, "xml"))
		{
			try
			{
				List<Map<String, String>> result = new ArrayList<Map<String,String>>();
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// external entities and DTDs are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(file);
				// Every element named "parameter" anywhere in the document forms one parameter
				// set, in document order.
				NodeList rowNodes = document.getElementsByTagName("parameter");
				for(int i = 0, m = rowNodes.getLength(); i < m; i++)
				{
					NodeList paramNodes = rowNodes.item(i).getChildNodes();
					Map<String, String> item = Maps.newHashMap();
					for(int pn = 0, pm = paramNodes.getLength(); pn < pm; pn++)
					{
						Node node = paramNodes.item(pn);
						
						// Only direct children named "param", compared without case, are read;
						// text and other nodes between them fail this test and are skipped.
						if(StringUtils.equalsIgnoreCase(node.getNodeName(), "param"))
						{
							String name = null;
							String value = null;
							
							Attr nameAttr = (Attr) node.getAttributes().getNamedItem("name");
							// A param with a missing or blank name is dropped; a missing value
							// attribute stores null, and a present one is trimmed, so <param
							// name=" Query " value=" x "/> gives "query" mapped to "x".
							if(nameAttr != null && StringUtils.isNotBlank(nameAttr.getValue()))
							{
								name = StringUtils.trimToNull(nameAttr.getValue());
							}
							
							Attr valueAttr = (Attr) node.getAttributes().getNamedItem("value");
							if(valueAttr != null)
							{
								value = StringUtils.trimToEmpty(valueAttr.getValue());
							}
							
							if(name != null)
							{
								item.put(name.toLowerCase(), value);
							}
						}
					}
				
					// A parameter element with no named params adds no run.
					if(!item.isEmpty())
					{
						String[] names = ArrayHelper.toArray(item.keySet(), String.class);
						checkParamNames(agent, names);
						
						result.add(item);
					}
				}
				return result;
			}
			catch (Exception e)
			{
				terminate(MessageFormat.format("Failed to load XML file: ''{0}''", e.getLocalizedMessage()));
			}
		}
		
		// Reached only for an unsupported extension, because each supported branch either returns
		// or calls terminate.
		terminate(MessageFormat.format("Unsupported parameters file ''{0}'', use a CSV, TXT, XLS or XML file", paramFilePath));
		// terminate always throws, so this return only satisfies the compiler.
		return null;
	}

	/**
	 * Reads trimmed, lower-cased cell values of the row up to the first blank cell.
	 * @param row
	 */
	private String[] readRowValuesLowCase(IRow row)
	{
		List<String> result = new ArrayList<String>();
		
		int index = 0;
		while(true)
		{
			// Stops at the first missing or blank cell, so a header row "Name, , Age" yields only
			// "name".
			ICell cell = row.getCell(index);
			if(cell == null || StringUtils.isBlank(cell.getCellValue()))
			{
				break;
			}
			result.add(StringUtils.trim(cell.getCellValue()).toLowerCase());
			index++;
		}
		
		return ArrayHelper.toArray(result, String.class);
	}

	/**
	 * Parameter names are currently not validated.
	 * @param agent
	 * @param values
	 */
	private void checkParamNames(Agent agent, String[] values)
	{
	}

	/**
	 * Replaces the initial urls of the agent with the urls read from the file.
	 * @param agent
	 * @param filePath 
	 * @throws TerminateException 
	 */
	@SuppressWarnings("unchecked")
	protected void setInitUrls(Agent agent, String filePath) throws TerminateException
	{
		List<String> lines = null;
		try
		{
			// Every line of the file, blank ones included, becomes one URL item in file order.
			lines = FileUtils.readLines(new File(filePath));
		}
		catch (IOException e)
		{
			terminate(MessageFormat.format("Filed to read lines from ''{0}''", filePath));
		}
		
		println(MessageFormat.format("Read {0} lines from url file list", lines.size()));
		
		String[] urls = ArrayHelper.toArray(lines, String.class);
		
		// Anonymous classes can only use final locals, so these holders carry the visitor's
		// findings back out.
		final MutableObject<LoadPageStatement> loadStatementResult = new MutableObject<LoadPageStatement>();
		final MutableObject<LoopStatement> loopStatementResult = new MutableObject<LoopStatement>();

		if(lines != null)
		{
			InitState initState = (InitState)agent.getInitialState();
			Script script = initState.getScript();
			
			// find load and loop statement
			script.accept(new IStatementVisitor()
			{
				@Override
				public void visit(IStatement statement)
				{
					// Only the first match of each kind in visiting order is kept; later load or
					// loop statements are left alone.
					if(loadStatementResult.getValue() == null && statement instanceof LoadPageStatement)
					{
						loadStatementResult.setValue((LoadPageStatement) statement);
					}
					
					if(loopStatementResult.getValue() == null && statement instanceof LoopStatement)
					{
						loopStatementResult.setValue((LoopStatement) statement);
					}
				}
			});
			
			// An existing loop wins over a load statement. Its list is replaced only when its
			// iterator is a ListIterator; any other iterator leaves the script unchanged. When
			// neither statement kind is found, the URLs are read but not used.
			if(loopStatementResult.getValue() != null)
			{
				IIterator iterator = loopStatementResult.getValue().getIterator();
				if(iterator instanceof ListIterator)
				{
					ListIterator listIterator = (ListIterator)iterator;
					ArrayList<UrlItem> items = new ArrayList<UrlItem>();
					for(String url : urls)
					{
						items.add(new UrlItem(url));
					}
					listIterator.setArray(items.toArray());
				}
			}
			else if(loadStatementResult.getValue() != null)
			{
				ArrayList<UrlItem> items = new ArrayList<UrlItem>();
				for(String url : urls)
				{
					items.add(new UrlItem(url));
				}
				
				LoadPageStatement loadStatement = loadStatementResult.getValue();
				IStatementContainer container = loadStatement.getParent();
				// The position is taken before removal so the new loop lands in the same slot: a
				// script A, Load, B becomes A, Loop(urls){Load}, B.
				int pos = container.findPos(loadStatement);
				container.removeStatement(loadStatement);
				
				LoopStatement loopStatement = new LoopStatement(new ListIterator(items.toArray()));
				container.addStatement(loopStatement, pos);
				
				BlockStatement block = new BlockStatement();
				block.addStatement(loadStatement);
				loopStatement.setBlock(block);
			}
		}
	}

	/**
     * Prints welcome message with version and build.
     */
    protected void printWelcome()
    {
    	Properties properties = new Properties();
    	// Reads version and build from a properties resource placed next to this class.
    	InputStream propsStream = Console.class.getResourceAsStream("version.txt");
    	try
		{
    		properties.load(propsStream);
		}
    	catch (IOException e)
		{
			e.printStackTrace();
		}
    	println("MiteRel Console started: " + properties.getProperty("version") + " (build " + properties.getProperty("build") + ")");
    }

    /**
     * Prints the version, build number, build date and, when licensing reports one, the trial
     * expiration date; the expiration date is read from the license features before the properties
     * file is loaded.
     */
    protected void printVersionInformation()
    {
    	Date expirationDate = ((FeatureExpirationDate)Feature.getFeature(FeatureExpirationDate.class)).getValue();
    	
    	Properties properties = new Properties();
    	InputStream propsStream = Console.class.getResourceAsStream("version.txt");
    	try
		{
    		properties.load(propsStream);
		}
    	catch (IOException e)
		{
			e.printStackTrace();
		}
		println("version:    " + properties.getProperty("version"));
		println("build:      " + properties.getProperty("build"));
		// The "date" property is parsed as milliseconds since the epoch, so it must be a whole
		// number or this line throws.
		println("build date: " + new Date(Long.parseLong(properties.getProperty("date"))));
		if(expirationDate != null)
		{
			println("trial expiration date: " + expirationDate);
		}
	}

	/**
	 * Runs the agent with the given parameter values.
	 * @param agent
	 * @param name2value map where key is lower-cased parameter name and value is parameter value
	 */
    private void runAgent(final Agent agent, final Map<String, String> name2value)
	{
    	// Both engines are initialized on every call, so each parameter set re-runs this setup
    	// before its run.
    	MiteRel.init(true);
    	
    	BrowserEngineInitializer.init(true);
    	
    	System.out.println("--->");
    	AgentExecutor executor = new AgentExecutor();
    	
    	// A provider is installed only for a non-empty map; with none, the executor's own
    	// parameter handling applies.
    	if(name2value != null && !name2value.isEmpty())
    	{
    		StringBuilder sb = new StringBuilder();
    		sb.append("Using parameters:\n  ");
    		boolean first = true;
    		for(Entry<String, String> entry : name2value.entrySet())
    		{
    			if(first)
    			{
    				first = false;
    			}
    			else
    			{
    				sb.append(", ");
    			}
    			sb.append(entry.getKey() + "=\"" + entry.getValue() + "\"");
    		}
    		executor.setParamProvider(new IParamProvider()
    		{
				@Override
				public String getValue(IUserParam param)
				{
					// Names are lower-cased before lookup, matching the lower-cased keys built by
					// start and loadParameters; a name absent from the map yields null.
					return name2value.get(StringUtils.lowerCase(param.getParamName()));
				}
			});
    	}
    	
    	executor.setLogger(new ILogger()
		{
			@Override
			public void log(Level level, String message, Date date)
			{
				// Executor levels map to the INFO, WARNING and ERROR kinds; any other level is not
				// printed.
				if(level == Level.Error)
				{
					traceAgentMessage(agent, ERROR, message);
				}
				else if(level == Level.Info)
				{
					traceAgentMessage(agent, INFO, message);
				}
				else if(level == Level.Warning)
				{
					traceAgentMessage(agent, WARNING, message);
				}
			}
		});
    	
    	/**
		 * Agent Listener
		 */
    	executor.addAgentListener(new IAgentListener()
    	{
    		public void rowReady(DataSet.Row row)
    		{
    			IData[] dataz = row.getData();
    			
    			// Each preview gets an equal share of about 200 characters, but never less than
    			// 20: with 4 values the limit is 50, so a 60-character preview becomes its first
    			// 47 characters plus "..."; with 20 values the limit is 20.
    			int maxL = Math.max(200 / dataz.length, 20);
    			StringBuilder sb = new StringBuilder();
    			
    			boolean first = true;
    			for(IData data : dataz)
    			{
    				String value = StringUtils.trimToEmpty(data.getDataPreview());
    				if(value.length() > maxL)
    				{
    					value = value.substring(0, maxL - 3) + "...";
    				}
    				
    				if(first)
					{
    					first = false;
					}
					else
					{
						sb.append(", ");
					}
    				sb.append(value);
    			}
    			
    			// Only placeholders {1} and {2} appear in the pattern, so the printed line shows
    			// the row number and the joined previews.
    			String message =  MessageFormat.format("Data captured: #{1} - {2}", agent.getName(), Integer.toString(row.getRowNum()), sb.toString());
    			traceAgentMessage(agent, INFO, message);
    		}

    		@Override
			public void agentStopped(AgentContext context)
			{
    			traceAgentMessage(agent, INFO, MessageFormat.format("Agent ''{0}'' - stopped", agent.getName()));
			}
			
    		@Override
			public void agentStarted(AgentContext context)
			{
    			traceAgentMessage(agent, INFO, MessageFormat.format("Agent ''{0}'' - started", agent.getName()));
			}
			
			@Override
			public void agentResumed(AgentContext context)
			{
				traceAgentMessage(agent, INFO, MessageFormat.format("Agent ''{0}'' - resumed", agent.getName()));
			}
			
			@Override
			public void agentPaused(AgentContext context)
			{
				traceAgentMessage(agent, INFO, MessageFormat.format("Agent ''{0}'' - paused", agent.getName()));
			}
			
			public void beforeEnterState(IState state, IBrowser browser, StateContext context) {}
    		public void afterEndState(IState state, IBrowser browser, StateContext context) {}
    	});
    	executor.runAgent(agent);
    }

    /**
     * Builds one line from the license features: user name and email, trial flag, and the
     * expiration date in ISO form or "no" when none is set.
     */
    private String getLicensInfo()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Licensed to: " +
    			((FeatureUserFirstName)Feature.getFeature(FeatureUserFirstName.class)).getValue() +
    			" " +
    			((FeatureUserLastName)Feature.getFeature(FeatureUserLastName.class)).getValue() +
    			" (" +
    			((FeatureUserEmail)Feature.getFeature(FeatureUserEmail.class)).getValue() +
    			")");
    	
    	sb.append(", trial: " + (((FeatureTrial)Feature.getFeature(FeatureTrial.class)).getValue() ? "yes" : "no"));
    	
    	Date expirationDate = ((FeatureExpirationDate)Feature.getFeature(FeatureExpirationDate.class)).getValue();
    	sb.append(", expiration date: " + (expirationDate == null ? "no" : DateFormatUtils.ISO_DATE_FORMAT.format(expirationDate)));
    	
		return sb.toString();
	}

    private void showObjects(Project model, String property)
    {
    	// A null, "all" or "*" selector lists all three kinds; an unknown selector prints nothing.
    	if (property == null
    	|| (property != null && (property.equalsIgnoreCase("all") || property.equalsIgnoreCase("*"))))
		{
			listPatterns(model);
			
			listDataSource(model);
			
			listAgents(model);
		}
		else if (property.equalsIgnoreCase("pattern"))
		{
			listPatterns(model);
		}
		else if (property.equalsIgnoreCase("datasource"))
		{
			listDataSource(model);
		}
		else if (property.equalsIgnoreCase("agent"))
		{
			listAgents(model);
		}
	}

    private void listPatterns(Project model)
	{
    	println("\n--- patterns:");
    	for(IPattern pattern : model.getAllPatterns())
    	{
    		println("\t" + pattern.getName());
    	}
	}

	private void listDataSource(Project model)
	{
		println("\n--- data source:");
		for(IDatasource datasource : model.getAllDatasources())
		{
			println("\t" + datasource.getName());
		}
	}

	private void listAgents(Project model)
	{
		println("\n--- agents:");
		for (Agent agent : model.getAllAgents())
		{
			println("\t" + agent.getName());
		}
	}

	private void println(String text)
	{
	    System.out.println(text);
    }

	/**
	 * Prints to standard output with a prefix chosen by kind; a kind other than INFO, WARNING or
	 * ERROR prints nothing.
	 */
	protected void traceAgentMessage(Agent agent, int kind, String message)
	{
		switch (kind)
		{
		case INFO:
			System.out.println("[INFO] " + message);
			break;
		case WARNING:
			System.out.println("[WARNING] " + message);
			break;
		case ERROR:
			System.out.println("[ERROR] " + message);
			break;
		}
	}

	/**
	 * Used instead of System.exit so that start's caller decides how to end; callers rely on it
	 * never returning.
	 */
	private void terminate(String message) throws TerminateException
	{
		throw new TerminateException(message);
	}
}
