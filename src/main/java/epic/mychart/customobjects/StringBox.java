/*
 * Delays producing display text until a Context is available. Each subclass stores how to get its
 * string: a literal, a resource id with format arguments, a CustomStrings type or a generator. It
 * resolves that on every getString call. getCharSequence defaults to getString, and only the
 * char-sequence generator overrides it, so styled text survives only through that subclass.
 */
package epic.mychart.customobjects;

import android.content.Context;

import epic.mychart.general.CustomStrings;

public abstract class StringBox
{
    abstract public String getString(Context context);

    public CharSequence getCharSequence(Context context)
    {
        return getString(context);
    }

    public static class ConcreteStringBox extends StringBox
    {
        private String _string;

        public ConcreteStringBox(String string)
        {
            _string = string;
        }

        @Override
        public String getString(Context context)
        {
            return _string;
        }
    }

    public static class StringResourceBox extends StringBox
    {
        private int _stringResource;
        private Object[] _parameters;

        public StringResourceBox(int stringResource)
        {
            _stringResource = stringResource;
        }

        public StringResourceBox(int stringResource, Object... parameters)
        {
            _stringResource = stringResource;
            _parameters = parameters;
        }

        @Override
        public String getString(Context context)
        {
            // A resource id of 0 stands for no text and returns null instead of doing a resource
            // lookup.
            if (_stringResource == 0)
            {
                return null;
            }

            // new StringResourceBox(id) picks the one-argument constructor and leaves _parameters
            // null, while an empty varargs call gives a zero-length array. Both take the
            // unformatted path.
            if (_parameters == null || _parameters.length == 0)
            {
                return context.getString(_stringResource);
            }
            else
            {
                // The stored arguments fill the resource's format slots; for example, a "%1$d
                // items" string with the parameter 3 gives "3 items".
                return context.getString(_stringResource, _parameters);
            }
        }
    }

    public static class CustomStringBox extends StringBox
    {
        private CustomStrings.StringType _stringType;

        public CustomStringBox(CustomStrings.StringType stringType)
        {
            _stringType = stringType;
        }

        @Override
        public String getString(Context context)
        {
            return CustomStrings.get(context, _stringType);
        }
    }

    public static class GeneratedStringBox extends StringBox
    {
        public interface IStringGenerator
        {
            String generateString(Context context);
        }

        private IStringGenerator _generator;

        public GeneratedStringBox(IStringGenerator generator)
        {
            _generator = generator;
        }

        @Override
        public String getString(Context context)
        {
            // Calls the generator on every request and caches nothing, so the text can change
            // between calls.
            return _generator.generateString(context);
        }
    }

    public static class GeneratedCharSequenceBox extends StringBox
    {
        public interface ICharSequenceGenerator
        {
            CharSequence generateCharSequence(Context context);
        }

        private ICharSequenceGenerator _generator;

        public GeneratedCharSequenceBox(ICharSequenceGenerator generator)
        {
            _generator = generator;
        }

        @Override
        public String getString(Context context)
        {
            CharSequence value = _generator.generateCharSequence(context);
            // toString drops any spans, and a null from the generator stays null.
            return value == null ? null : value.toString();
        }

        @Override
        public CharSequence getCharSequence(Context context)
        {
            // Returns the generator's value unchanged, which keeps any styling.
            return _generator.generateCharSequence(context);
        }
    }
}
