package service

/** A task-tab page that reloads its content when its tab is shown again. */
interface ITaskFragment {
    fun refresh()
}
