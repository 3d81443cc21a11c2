package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExecuteActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {

   /**
    * Only read by getNameSpacePrefix and never assigned in this class, so it stays null, and the
    * element gets no fixed prefix from this descriptor.
    */
   private String nsPrefix;
   /**
    * This URI is the class-level namespace, and the same literal is repeated on each element field
    * below; a change here should be made there too.
    */
   private String nsURI = "http://www.ixvodex.nl/fews";
   private String xmlName = "ExecuteActivityComplexType";
   private XMLFieldDescriptor identity;

    public ExecuteActivityComplexTypeDescriptor() {
        super();

        // With a sequence compositor, the children are expected in the order they are registered
        // below, so moving an addFieldDescriptor call changes the expected XML layout.
        setCompositorAsSequence();

        Object unused= null;
        Object unused1 = null;
        Object unused2 = null;

        //-- executeOnPreviousError
XMLFieldDescriptorImpl  executeOnPreviousErrorDescriptor = new XMLFieldDescriptorImpl(  boolean.class, "_executeOnPreviousError", "executeOnPreviousError",   NodeType.Attribute);
// This handler uses a has/delete pair as well as get/set, so an absent attribute can be told apart
// from an explicit false; without hasExecuteOnPreviousError, a primitive false would be
// indistinguishable from a missing value.
executeOnPreviousErrorDescriptor.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExecuteActivityComplexType::getExecuteOnPreviousError,
ExecuteActivityComplexType::hasExecuteOnPreviousError,
ExecuteActivityComplexType::setExecuteOnPreviousError,
ExecuteActivityComplexType::deleteExecuteOnPreviousError));
// The descriptor is built with NodeType.Attribute and, unlike the element fields, gets no
// namespace URI, so it is written as an attribute with no namespace.
addFieldDescriptor(executeOnPreviousErrorDescriptor);

        //-- validation code for: _executeOnPreviousError
        FieldValidator  executeOnPreviousErrorValidator = new FieldValidator();
{ //-- local scope
          BooleanValidator executeOnPreviousErrorValidator2 = new BooleanValidator();
          executeOnPreviousErrorValidator.setValidator(executeOnPreviousErrorValidator2);
        }
        executeOnPreviousErrorDescriptor.setValidator(executeOnPreviousErrorValidator);

        //-- description
XMLFieldDescriptorImpl  descriptionDescriptor = new XMLFieldDescriptorImpl(  String.class, "_description", "description",   NodeType.Element);
// Marking the String as immutable makes Castor assign a new value through the setter instead of
// trying to change an existing instance.
descriptionDescriptor.setImmutable(true);
descriptionDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter( ExecuteActivityComplexType::getDescription,ExecuteActivityComplexType::setDescription));
descriptionDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
descriptionDescriptor.setMultivalued(false);
addFieldDescriptor(descriptionDescriptor);

        //-- validation code for: _description
        FieldValidator  descriptionValidator = new FieldValidator();
{ //-- local scope
          StringValidator descriptionValidator2 = new StringValidator();
          // With "preserve", the text is kept exactly as given, so a value such as "  run  " keeps
          // its surrounding spaces.
          descriptionValidator2.setWhiteSpace("preserve");
          descriptionValidator.setValidator(descriptionValidator2);
        }
        descriptionDescriptor.setValidator(descriptionValidator);

        //-- command
XMLFieldDescriptorImpl  commandDescriptor = new XMLFieldDescriptorImpl(  CommandComplexType.class, "_command", "command",   NodeType.Element);
// The constructor reference serves as the factory that Castor calls to create a CommandComplexType
// when it meets a command element during unmarshalling.
commandDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getCommand,ExecuteActivityComplexType::setCommand, CommandComplexType::new));
commandDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
// Required on the descriptor and minOccurs of 1 on the validator together make command mandatory:
// an instance whose command is null fails validation.
commandDescriptor.setRequired(true);
commandDescriptor.setMultivalued(false);
addFieldDescriptor(commandDescriptor);
        //-- validation code for: _command
        FieldValidator  commandValidator = new FieldValidator();
        commandValidator.setMinOccurs(1);
        commandDescriptor.setValidator(commandValidator);

        //-- arguments
XMLFieldDescriptorImpl  argumentsDescriptor = new XMLFieldDescriptorImpl(  ArgumentsComplexType.class, "_arguments", "arguments",   NodeType.Element);
argumentsDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getArguments,ExecuteActivityComplexType::setArguments, ArgumentsComplexType::new));
argumentsDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
argumentsDescriptor.setMultivalued(false);
addFieldDescriptor(argumentsDescriptor);
        //-- validation code for: _arguments
        FieldValidator  argumentsValidator = new FieldValidator();
        // This validator has no minOccurs or type check, so arguments may be missing and any
        // ArgumentsComplexType instance is accepted.
        argumentsDescriptor.setValidator(argumentsValidator);

        //-- environmentVariables
XMLFieldDescriptorImpl  environmentVariablesDescriptor = new XMLFieldDescriptorImpl(  EnvironmentVariablesComplexType.class, "_environmentVariables", "environmentVariables",   NodeType.Element);
environmentVariablesDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getEnvironmentVariables,ExecuteActivityComplexType::setEnvironmentVariables, EnvironmentVariablesComplexType::new));
environmentVariablesDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
environmentVariablesDescriptor.setMultivalued(false);
addFieldDescriptor(environmentVariablesDescriptor);
        //-- validation code for: _environmentVariables
        FieldValidator  environmentVariablesValidator = new FieldValidator();
        environmentVariablesDescriptor.setValidator(environmentVariablesValidator);

        //-- console
XMLFieldDescriptorImpl  consoleDescriptor = new XMLFieldDescriptorImpl(  ConsoleComplexType.class, "_console", "console",   NodeType.Element);
consoleDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getConsole,ExecuteActivityComplexType::setConsole, ConsoleComplexType::new));
consoleDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
consoleDescriptor.setMultivalued(false);
addFieldDescriptor(consoleDescriptor);
        //-- validation code for: _console
        FieldValidator  consoleValidator = new FieldValidator();
        consoleDescriptor.setValidator(consoleValidator);

        //-- logFileList
XMLFieldDescriptorImpl  logFileDescriptor = new XMLFieldDescriptorImpl(  LogFileComplexType.class, "_logFileList", "logFile",   NodeType.Element);
// This list handler reads the whole collection through getLogFile when marshalling and, when
// unmarshalling, calls addLogFile once for each logFile element, creating each one with the
// LogFileComplexType factory.
logFileDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ExecuteActivityComplexType, LogFileComplexType>( ExecuteActivityComplexType::getLogFile,ExecuteActivityComplexType::addLogFile, LogFileComplexType::new));
logFileDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
// Multivalued lets the logFile element repeat; the XML name is the singular "logFile", while the
// field name is "_logFileList".
logFileDescriptor.setMultivalued(true);
addFieldDescriptor(logFileDescriptor);
        //-- validation code for: _logFileList
        FieldValidator  logFileValidator = new FieldValidator();
        // A minimum of 0 lets logFile be absent entirely; since no maximum is set, any number of
        // entries is accepted.
        logFileValidator.setMinOccurs(0);
        logFileDescriptor.setValidator(logFileValidator);

        //-- activityDurationWeight
XMLFieldDescriptorImpl  activityDurationWeightDescriptor = new XMLFieldDescriptorImpl(  double.class, "_activityDurationWeight", "activityDurationWeight",   NodeType.Element);
// As with executeOnPreviousError, the has/delete pair keeps an unset weight apart from a weight of
// 0.0.
activityDurationWeightDescriptor.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExecuteActivityComplexType::getActivityDurationWeight,
ExecuteActivityComplexType::hasActivityDurationWeight,
ExecuteActivityComplexType::setActivityDurationWeight,
ExecuteActivityComplexType::deleteActivityDurationWeight));
activityDurationWeightDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
activityDurationWeightDescriptor.setMultivalued(false);
addFieldDescriptor(activityDurationWeightDescriptor);

        //-- validation code for: _activityDurationWeight
        FieldValidator  activityDurationWeightValidator = new FieldValidator();
{ //-- local scope
          DoubleValidator activityDurationWeightValidator2 = new DoubleValidator();
          // The lower bound is inclusive: a weight of 0.0 passes validation, while -0.5 is
          // rejected.
          activityDurationWeightValidator2.setMinInclusive(0.0);
          activityDurationWeightValidator.setValidator(activityDurationWeightValidator2);
        }
        activityDurationWeightDescriptor.setValidator(activityDurationWeightValidator);

        //-- timeOut
XMLFieldDescriptorImpl  timeOutDescriptor = new XMLFieldDescriptorImpl(  String.class, "_timeOut", "timeOut",   NodeType.Element);
timeOutDescriptor.setImmutable(true);
timeOutDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter( ExecuteActivityComplexType::getTimeOut,ExecuteActivityComplexType::setTimeOut));
timeOutDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
// timeOut is a required String element; together with minOccurs of 1 below, a null timeOut fails
// validation, and its text keeps its whitespace just as description does.
timeOutDescriptor.setRequired(true);
timeOutDescriptor.setMultivalued(false);
addFieldDescriptor(timeOutDescriptor);

        //-- validation code for: _timeOut
        FieldValidator  timeOutValidator = new FieldValidator();
        timeOutValidator.setMinOccurs(1);
{ //-- local scope
          StringValidator timeOutValidator2 = new StringValidator();
          timeOutValidator2.setWhiteSpace("preserve");
          timeOutValidator.setValidator(timeOutValidator2);
        }
        timeOutDescriptor.setValidator(timeOutValidator);

        //-- executeActivityComplexTypeChoice
XMLFieldDescriptorImpl executeActivityComplexTypeChoiceDescriptor = new XMLFieldDescriptorImpl(  ExecuteActivityComplexTypeChoice.class, "_executeActivityComplexTypeChoice", "-error-if-this-is-used-",   NodeType.Element);
executeActivityComplexTypeChoiceDescriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getExecuteActivityComplexTypeChoice,ExecuteActivityComplexType::setExecuteActivityComplexTypeChoice, ExecuteActivityComplexTypeChoice::new));
// As a container, this field has no element of its own: the fields of
// ExecuteActivityComplexTypeChoice, described by the class descriptor set next, appear directly
// among this type's children.
executeActivityComplexTypeChoiceDescriptor.setContainer(true);
// A new nested descriptor is created for each instance of this descriptor; it gives Castor the
// mapping for the choice class's fields.
executeActivityComplexTypeChoiceDescriptor.setClassDescriptor(new ExecuteActivityComplexTypeChoiceDescriptor());
executeActivityComplexTypeChoiceDescriptor.setMultivalued(false);
addFieldDescriptor(executeActivityComplexTypeChoiceDescriptor);

        //-- validation code for: _executeActivityComplexTypeChoice
        FieldValidator  executeActivityComplexTypeChoiceValidator = new FieldValidator();
        executeActivityComplexTypeChoiceDescriptor.setValidator(executeActivityComplexTypeChoiceValidator);

        //-- executeActivityComplexTypeChoice2
XMLFieldDescriptorImpl executeActivityComplexTypeChoice2Descriptor = new XMLFieldDescriptorImpl(  ExecuteActivityComplexTypeChoice2.class, "_executeActivityComplexTypeChoice2", "-error-if-this-is-used-",   NodeType.Element);
executeActivityComplexTypeChoice2Descriptor.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ExecuteActivityComplexType::getExecuteActivityComplexTypeChoice2,ExecuteActivityComplexType::setExecuteActivityComplexTypeChoice2, ExecuteActivityComplexTypeChoice2::new));
// This second choice group works the same way as the first, with its own holder class and
// descriptor, and takes its place in the sequence after the first choice group.
executeActivityComplexTypeChoice2Descriptor.setContainer(true);
executeActivityComplexTypeChoice2Descriptor.setClassDescriptor(new ExecuteActivityComplexTypeChoice2Descriptor());
executeActivityComplexTypeChoice2Descriptor.setMultivalued(false);
addFieldDescriptor(executeActivityComplexTypeChoice2Descriptor);

        //-- validation code for: _executeActivityComplexTypeChoice2
        FieldValidator  executeActivityComplexTypeChoice2Validator = new FieldValidator();
        executeActivityComplexTypeChoice2Descriptor.setValidator(executeActivityComplexTypeChoice2Validator);

        //-- ignoreExitCode
XMLFieldDescriptorImpl  ignoreExitCodeDescriptor = new XMLFieldDescriptorImpl(  boolean.class, "_ignoreExitCode", "ignoreExitCode",   NodeType.Element);
// ignoreExitCode is an optional boolean element rather than an attribute, and it uses the same
// has/delete scheme as the other optional primitives.
ignoreExitCodeDescriptor.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExecuteActivityComplexType::getIgnoreExitCode,
ExecuteActivityComplexType::hasIgnoreExitCode,
ExecuteActivityComplexType::setIgnoreExitCode,
ExecuteActivityComplexType::deleteIgnoreExitCode));
ignoreExitCodeDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
ignoreExitCodeDescriptor.setMultivalued(false);
addFieldDescriptor(ignoreExitCodeDescriptor);

        //-- validation code for: _ignoreExitCode
        FieldValidator  ignoreExitCodeValidator = new FieldValidator();
{ //-- local scope
          BooleanValidator ignoreExitCodeValidator2 = new BooleanValidator();
          ignoreExitCodeValidator.setValidator(ignoreExitCodeValidator2);
        }
        ignoreExitCodeDescriptor.setValidator(ignoreExitCodeValidator);
    }

    public AccessMode getAccessMode() {
        // Returns null, so this descriptor sets no access mode.
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returns null, so this descriptor names no parent class descriptor, and all fields are
        // the ones registered in the constructor.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        // This class is the one that Castor instantiates and fills when it unmarshals an
        // ExecuteActivityComplexType element.
        return ExecuteActivityComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor acts as its own type validator: validating an instance runs the field
        // validators attached in the constructor, such as the required command and timeOut checks
        // and the lower bound on activityDurationWeight.
        return this;
    }

    public String getXMLName() {
        // This name is the one the descriptor reports for the mapped type in XML, and it matches
        // the ExecuteActivityComplexType entry that is resolved in the namespace held in nsURI.
        return xmlName;
    }

}
