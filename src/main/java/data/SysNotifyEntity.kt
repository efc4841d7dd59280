package data

/** A system notification to show daily between show_start_time and show_end_time ("HH:mm:ss"). */
class SysNotifyEntity {
    var show_id: Int = 0
    var title: String = ""
    var content: String = ""
    var url: String = ""
    var show_start_time: String = ""
    var show_end_time: String = ""
    var background_img: String = ""
}
