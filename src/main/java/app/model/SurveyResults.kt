package app.model

/**
 * The survey results response, read with Gson.
 */
class SurveyResults(val surveys: List<SurveyQuestion>?)
