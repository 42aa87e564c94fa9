package app.model

/**
 * A survey in the survey results response, with the results of its questions.
 */
class SurveyQuestion(
    val id: Int,
    val name: String?,
    val description: String?,
    val questions: List<SurveyResult>?
)
