/*
 * Builds relative hash-route paths under /app.html for the app's screens, each from a fixed
 * template whose {name} placeholders are filled by the replaceParam extension. A builder
 * substitutes each argument in turn, so a null argument leaves its placeholder in the returned
 * path as literal text. The path builders and replaceParam share no state.
 */
package com.selvetra.ixreto.app

/**
 * All members live in the companion, so callers use HtUrl.labor(...) and never need an instance.
 */
class HtUrl {
    companion object {

        /**
         * 劳务详情
         */
        fun labor(laborId: String?): String {
            return "/app.html#/detail/labor/{laborId}/info".replaceParam("laborId", laborId)
        }

        /**
         * 消息通知
         */
        fun message(id: String, messageId: String?): String {
            // The two placeholder names differ, so the order of the chained replacements does not
            // change the result; for example message("7", null) gives
            // "/app.html#/member/message/message_show/7/{messageId}".
            return "/app.html#/member/message/message_show/{id}/{messageId}".replaceParam("id", id)
                .replaceParam("messageId", messageId)
        }

        /**
         * 劳务工人详情
         */
        fun worker(builderId: String?): String {
            return "/app.html#/detail/worker/{builderId}/info".replaceParam("builderId", builderId)
        }

        /**
         * 招聘详情
         */
        fun work(recruitId: String?): String {
            // Uses the same route as recruitmentDetail, only with a different placeholder name, so
            // both return the same path for the same id.
            return "/app.html#/detail/work_show/{recruitId}".replaceParam("recruitId", recruitId)
        }

        /**
         * 公司用工单位详情
         */
        fun company(companyId: String?): String {
            return "/app.html#/detail/company/{companyId}/info".replaceParam("companyId", companyId)
        }

        /**
         * 公司承包人详情
         */
        fun contractor(contractorId: String?): String {
            return "/app.html#/detail/contractors/{contractorId}/info".replaceParam(
                "contractorId",
                contractorId
            )
        }

        /**
         * 项目详情
         */
        fun bid(biddingsId: String?): String {
            return "/app.html#/detail/project/project_show/{biddingsId}".replaceParam("biddingsId", biddingsId)
        }

        /**
         * 合同详情  (招标方)
         */
        fun contractZbf(biddingsId: String?): String {
            // The three contract builders differ only in the member segment (company, labor,
            // contractors), and each fills the same biddingsId.
            return "/app.html#/member/company/project_detail/{biddingsId}/contract".replaceParam("biddingsId", biddingsId)
        }

        /**
         * 合同详情  (中标方)
         */
        fun contractZygs(biddingsId: String?): String {
            return "/app.html#/member/labor/project_detail/{biddingsId}/contract".replaceParam("biddingsId", biddingsId)
        }

        /**
         * 合同详情  (承包人-中标方)
         */
        fun contractCbr(biddingsId: String?): String {
            return "/app.html#/member/contractors/project_detail/{biddingsId}/contract".replaceParam("biddingsId", biddingsId)
        }

        /**
         * 分包考勤概况
         */
        fun memberAttendance(projectId: String?): String {
            return "/app.html#/attendance/member_attendance/{projectId}".replaceParam("projectId", projectId)
        }


        /**
         * 打卡考勤
         */
        fun daKaAttendance(biddingsId: String, projectId: String?): String {
            // biddingsId is non-null here, but a null projectId still leaves {projectId} in the
            // path.
            return "/app.html#/attendance/person/{biddingsId}/{projectId}/clock".replaceParam("biddingsId", biddingsId)
                .replaceParam("projectId", projectId)
        }

        /**
         * 代打卡考勤
         */
        fun daiDaKaAttendance(biddingsId: String?, projectId: String?): String {
            return "/app.html#/attendance/delegate2/{biddingsId}/{projectId}".replaceParam("biddingsId", biddingsId)
                .replaceParam("projectId", projectId)
        }

        /**
         * 招聘详情
         */
        fun recruitmentDetail(id: String?): String {
            return "/app.html#/detail/work_show/{id}".replaceParam("id", id)
        }

        /**
         * String.replace swaps every occurrence of "{name}", not just the first. Because it is
         * declared inside the companion, this extension is only visible within the companion's
         * scope.
         */
        fun String.replaceParam(paramsName: String?, param: String?): String {
            return if (param != null && paramsName != null) {
                this.replace("{$paramsName}", param)
            } else {
                this
            }
        }

        /**
         * Fixed paths with no placeholders, so they need no replaceParam call.
         */
        fun attendance(): String {
            return "/app.html#/attendance/index"
        }


        /**
         * 工人认证
         */
        fun personalAuth(): String {
            return "/app.html#/member/worker/auth"
        }

    }
}
