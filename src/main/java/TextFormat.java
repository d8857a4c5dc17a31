/**
 * Fills the placeholders %1%, %2%, ... of a text with the arguments in order.
 */
public final class TextFormat {
	static String format(String template, Object[] args) {
		if (template == null || args == null) {
			return template;
		}
		for (int i = 0; i < args.length; i++) {
			// Replacement runs in order, so an earlier argument whose text contains %2% is itself
			// filled by the second argument.
			template = StreamUtil.replace(template, "%" + (i + 1) + "%", String.valueOf(args[i]));
		}
		return template;
	}
}
