package citysearch

/**
 * Looks up the weather city code of a city name (a row is {"name", "code"}). The table holds the
 * provincial capitals and municipalities; names match with or without the trailing "市".
 */
class CitySearchUtil private constructor() {
    private val cities = linkedMapOf(
        "北京市" to "101010100", "上海市" to "101020100", "天津市" to "101030100", "重庆市" to "101040100",
        "哈尔滨市" to "101050101", "长春市" to "101060101", "沈阳市" to "101070101", "呼和浩特市" to "101080101",
        "石家庄市" to "101090101", "太原市" to "101100101", "西安市" to "101110101", "济南市" to "101120101",
        "乌鲁木齐市" to "101130101", "拉萨市" to "101140101", "西宁市" to "101150101", "兰州市" to "101160101",
        "银川市" to "101170101", "郑州市" to "101180101", "南京市" to "101190101", "武汉市" to "101200101",
        "杭州市" to "101210101", "合肥市" to "101220101", "福州市" to "101230101", "南昌市" to "101240101",
        "长沙市" to "101250101", "贵阳市" to "101260101", "成都市" to "101270101", "广州市" to "101280101",
        "深圳市" to "101280601", "昆明市" to "101290101", "南宁市" to "101300101", "海口市" to "101310101"
    )

    /** The rows whose name is [name], or [name] plus "市". */
    fun searchCity(name: String): List<Map<String, String>> {
        if (name.isEmpty()) return emptyList()
        return cities.filterKeys { it == name || it == "${name}市" }.map { (n, code) -> mapOf("name" to n, "code" to code) }
    }

    companion object {
        private val shared by lazy { CitySearchUtil() }

        @JvmStatic
        fun getInstance(): CitySearchUtil = shared
    }
}
