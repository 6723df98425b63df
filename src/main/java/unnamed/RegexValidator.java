/*
 * Validates whole strings against a regex that is compiled lazily on first use. Null or empty
 * input passes exactly when not required.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class RegexValidator extends AbstractValidator<String> {

    protected String pattern;

    protected Pattern compiledPattern;

    public RegexValidator(String regexPattern) {
        pattern = regexPattern;
    }

    public Pattern getPattern() {
        // Compiled once and cached, so changing pattern after the first call has no effect.
        if (compiledPattern == null) compiledPattern = Pattern.compile(pattern);
        return compiledPattern;
    }

    @Override
    public boolean validate(String input) {
        if (input == null || input.equals(""))
            return !required;
        // matches() requires the entire input to fit, not just a substring.
        return getPattern().matcher(input).matches();
    }
}
