package app.model

/**
 * The results of one survey question, read with Gson from the survey results response.
 */
class SurveyResult(
    val id: Int,
    val question: String?,
    val items: List<SurveyChartItem>?
)
