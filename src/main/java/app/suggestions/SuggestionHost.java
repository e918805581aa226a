package app.suggestions;

// What a SuggestionFilter filters for.
public interface SuggestionHost {
}
