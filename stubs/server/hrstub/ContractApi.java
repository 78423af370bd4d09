// The backend stand-in's endpoints for contracts and funds (jobs 8, 9).
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (seed/projects.json; biddings and whose they are: ProjectApi):
 * contracts: a bidding's contract: biddingsId, name, status (0 未提交 1 已签约 2 待签约 3 已驳回, as the
 *   bidding's contractStatus), creator, attachments ("name:key;..."); contractsigns: the winner's
 *   signature on it: contractId, contracter (the labour company, or the contractor user when the
 *   bidding has no labour company), status 0 pending, 1 agreed, 2 rejected; contractlogs: the
 *   answers: contractId, roleName, status 0 agree / 1 rebut, summary.
 * A general contractor's user (not the labour director, role 2) submits a contract for a bidding
 * whose contract is 待提交 or 已驳回; it is then 待签约 until the winner agrees (已签约) or rejects
 * (已驳回).
 * expenses: payments on a bidding: projectId, biddingsId, expensesType (1 分期款, 2 工资), type
 *   (付款方式 0 承包人垫付, 1 总包方支付), nature (0 进度款, 1 结算款), amount, status (0 待审核 1 支付中
 *   2 待发放 3 线下发放 4 已发放 5 驳回), expectTime (month), verifyFileUrl ("name:key;...");
 *   salaries: a wage payment's lines: expensesId, userId, realName, days, salary, actualSalary;
 *   expensesprogress: its history: expensesId, status (FundDetailActivity's events), comment.
 * The general contractor agrees to (支付中) or rejects (驳回) a payment waiting for review.
 */
class ContractApi {
    static final String[] FUND_STATUS = {"待审核", "支付中", "待发放", "线下发放", "已发放", "驳回"};

    static void routes(StubServer s) {
        // region contracts
        // model/BidZbfFilterModel of the general contractor's awarded biddings, with contract statuses.
        s.route("GET", "conditions/center/company/contract", c -> StubServer.ok(ProjectApi.zbfFilter(awarded(s, c.user()), c, ProjectApi.CONTRACT_STATUS)));

        // model/ContractZygsFilterModel of a labour company's biddings.
        s.route("GET", "conditions/center/labor/contract", c -> {
            JsonObject filter = new JsonObject();
            filter.add("contractors", ProjectApi.contractors(awarded(s, c.user()), c.param("contractorKey")));
            filter.add("status", ProjectApi.statuses(ProjectApi.CONTRACT_STATUS));
            filter.add("companys", ProjectApi.companys(s, awarded(s, c.user()), c.param("laborKey")));
            return StubServer.ok(filter);
        });

        // model/ContractCbrFilterModel of a contractor's biddings: general contractors, contract statuses, labour companies.
        s.route("GET", "conditions/center/contractor/contract", c -> {
            JsonObject filter = new JsonObject();
            filter.add("companys", ProjectApi.companys(s, awarded(s, c.user()), null));
            filter.add("status", ProjectApi.statuses(ProjectApi.CONTRACT_STATUS));
            Map<String, JsonObject> labors = new LinkedHashMap<>();
            for (JsonObject b : awarded(s, c.user())) {
                String id = StubServer.str(b, "laborId");
                if (id != null) labors.putIfAbsent(id, ProjectApi.item(id, StubServer.str(b, "laborName"), id));
            }
            filter.add("labors", ProjectApi.array(labors.values()));
            return StubServer.ok(filter);
        });

        // Page of model/BidModel: the general contractor's awarded biddings by contractStatus, manager, projectId, laborId.
        s.route("POST", "contract/allCompanyRole", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : ProjectApi.filter(awarded(s, c.user()), c)) rows.add(ProjectApi.bidModel(s, b));
            return StubServer.ok(c.page(rows));
        });

        // Page of model/ProjectModel: a labour company's or a contractor's biddings by contractStatus,
        // contractorId, companyId and laborId (sent as manager); signFlag marks those waiting for their signature.
        s.route("POST", "contract/quotedprice", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : ProjectApi.filter(awarded(s, c.user()), c)) rows.add(ProjectApi.projectModel(s, b, c.user()));
            return StubServer.ok(c.page(rows));
        });

        // model/ContractDetailModel of a bidding's contract: signflag 1 and contractSign when the
        // user's side is to sign it; userTypeflag 1 when the user may submit it.
        s.route("GET", "contract/biddings/{biddingsId}", c -> {
            JsonObject b = s.find("biddings", "id", c.param("biddingsId"));
            if (b == null) return StubServer.fail("标段不存在");
            JsonObject contract = contractOf(s, b);
            JsonObject sign = pendingSign(s, b, c.user());
            JsonObject detail = new JsonObject();
            detail.addProperty("signflag", sign != null ? 1 : 0);
            detail.addProperty("userTypeflag", maySubmit(s, b, c.user()) ? 1 : 0);
            detail.addProperty("contractor", StubServer.str(b, StubServer.str(b, "contractorName") != null ? "contractorName" : "laborName"));
            JsonArray attachments = new JsonArray();
            JsonArray logs = new JsonArray();
            if (contract != null) {
                if (sign == null) sign = last(rows(s, "contractsigns", "contractId", StubServer.str(contract, "id")));
                JsonObject m = new JsonObject();
                for (String f : new String[]{"id", "biddingsId", "name", "status", "creator", "createTime", "updateTime"}) m.add(f, contract.get(f));
                m.addProperty("projectName", StubServer.str(b, "projectName"));
                detail.add("contract", m);
                for (String[] file : files(StubServer.str(contract, "attachments"))) {
                    JsonObject f = new JsonObject();
                    f.addProperty("name", file[0]);
                    f.addProperty("url", file[1]);
                    attachments.add(f);
                }
                for (JsonObject log : rows(s, "contractlogs", "contractId", StubServer.str(contract, "id"))) logs.add(log);
            }
            if (sign != null) detail.add("contractSign", sign);
            detail.add("attachments", attachments);
            detail.add("logs", logs);
            return StubServer.ok(detail);
        });

        // Submits (or resubmits) a bidding's contract: {id?, biddingsId, name, attachments}; the winner is to sign it.
        s.route("POST", "contract", c -> {
            JsonObject b = s.find("biddings", "id", c.param("biddingsId"));
            if (b == null || !maySubmit(s, b, c.user())) return StubServer.fail("无权提交该标段的合同");
            String name = c.param("name");
            if (name == null || name.trim().isEmpty()) return StubServer.fail("请输入合同名称");
            long status = StubServer.num(b, "contractStatus");
            if (status != 3 && status != 4) return StubServer.fail("该合同当前状态不能提交");
            String signer = StubServer.str(b, "laborId") != null ? StubServer.str(b, "laborId") : StubServer.str(b, "contractorId");
            if (signer == null) return StubServer.fail("该标段还没有中标单位");
            long now = System.currentTimeMillis();
            JsonObject contract = contractOf(s, b);
            String id = c.param("id");
            if (id != null && !id.isEmpty()) {
                if (contract == null || !id.equals(StubServer.str(contract, "id"))) return StubServer.fail("合同不存在");
            } else {
                contract = new JsonObject();
                contract.addProperty("id", "ct" + StubServer.newId());
                contract.addProperty("biddingsId", StubServer.str(b, "id"));
                contract.addProperty("createTime", now);
                s.table("contracts").add(contract);
            }
            contract.addProperty("name", name.trim());
            contract.addProperty("attachments", c.param("attachments") == null ? "" : c.param("attachments"));
            contract.addProperty("creator", StubServer.str(c.user(), "realname"));
            contract.addProperty("status", 2);
            contract.addProperty("updateTime", now);
            JsonObject sign = new JsonObject();
            sign.addProperty("id", "cs" + StubServer.newId());
            sign.addProperty("contractId", StubServer.str(contract, "id"));
            sign.addProperty("contracter", signer);
            sign.addProperty("type", StubServer.str(b, "laborId") != null ? 1 : 2);
            sign.addProperty("status", 0);
            sign.addProperty("createTime", now);
            sign.addProperty("updateTime", now);
            s.table("contractsigns").add(sign);
            b.addProperty("contractStatus", 2);
            return StubServer.ok(null);
        });

        // The winner agrees to or rejects a contract waiting for its signature: {id (of the contractsign), summary}.
        s.route("POST", "contractsign/agree", c -> answer(s, c, true));
        s.route("POST", "contractsign/fail", c -> answer(s, c, false));
        // endregion

        // region funds
        // model/ClerkFilterModel for the general contractor: projects with their biddings, fund statuses, payment ways.
        s.route("GET", "conditions/center/company/expenses", c -> {
            JsonObject filter = new JsonObject();
            filter.add("projects", projectGroups(s, funds(s, c.user())));
            filter.add("status", fundStatuses());
            JsonArray type = new JsonArray();
            type.add(ProjectApi.item("all", "全部", null));
            type.add(ProjectApi.item("0", "承包人垫付", "0"));
            type.add(ProjectApi.item("1", "总包方支付", "1"));
            filter.add("type", type);
            return StubServer.ok(filter);
        });

        // model/TendFilterModel for a labour company (and a worker's wages): general contractors,
        // projects, contractors, fund statuses; each narrowed by its search key.
        s.route("GET", "conditions/center/labor/expenses", c -> {
            List<JsonObject> bids = biddingsOf(s, funds(s, c.user()));
            JsonObject filter = new JsonObject();
            filter.add("companys", ProjectApi.companys(s, bids, c.param("laborKey")));
            Map<String, JsonObject> projects = new LinkedHashMap<>();
            for (JsonObject b : bids) {
                String name = StubServer.str(b, "projectName");
                if (c.param("projectKey") == null || c.param("projectKey").isEmpty() || name.contains(c.param("projectKey"))) {
                    projects.putIfAbsent(StubServer.str(b, "projectId"), ProjectApi.item(StubServer.str(b, "projectId"), name, null));
                }
            }
            filter.add("projects", ProjectApi.array(projects.values()));
            filter.add("contractors", ProjectApi.contractors(bids, c.param("contractorKey")));
            filter.add("status", fundStatuses());
            return StubServer.ok(filter);
        });

        // model/ClerkFilterModel for a contractor: projects with their biddings, fund statuses, labour companies.
        s.route("GET", "conditions/center/contractor/expenses", c -> {
            JsonObject filter = new JsonObject();
            filter.add("projects", projectGroups(s, funds(s, c.user())));
            filter.add("status", fundStatuses());
            Map<String, JsonObject> labors = new LinkedHashMap<>();
            for (JsonObject b : biddingsOf(s, funds(s, c.user()))) {
                String id = StubServer.str(b, "laborId");
                if (id == null) continue;
                JsonObject m = ProjectApi.item(id, StubServer.str(b, "laborName"), id);
                m.addProperty("userId", id);
                labors.putIfAbsent(id, m);
            }
            filter.add("labors", ProjectApi.array(labors.values()));
            return StubServer.ok(filter);
        });

        // Page of model/FundModel: the user's payments by expensesType, status, projectId, biddingsId,
        // type, and the bidding's companyId, contractor (contractorsId) and laborId.
        s.route("POST", "expenses/recordlist", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : funds(s, c.user())) {
                JsonObject b = s.find("biddings", "id", StubServer.str(e, "biddingsId"));
                if (ProjectApi.is(e, "expensesType", c.param("expensesType")) && ProjectApi.is(e, "status", c.param("status"))
                        && ProjectApi.is(e, "projectId", c.param("projectId")) && ProjectApi.is(e, "biddingsId", c.param("biddingsId"))
                        && ProjectApi.is(e, "type", c.param("type")) && ProjectApi.is(b, "companyId", c.param("companyId"))
                        && ProjectApi.is(b, "contractorId", c.param("contractorsId")) && ProjectApi.is(b, "laborId", c.param("laborId"))) {
                    rows.add(fundModel(s, e, b, c.user()));
                }
            }
            return StubServer.ok(c.page(rows));
        });

        // model/FundDetailModel: the payment, one page (page) of its salary lines, its history.
        s.route("POST", "expenses/findDetail", c -> {
            JsonObject e = s.find("expenses", "id", c.param("id"));
            if (e == null || !funds(s, c.user()).contains(e)) return StubServer.fail("款项不存在");
            JsonObject detail = new JsonObject();
            detail.add("expenses", e);
            detail.add("expensesList", c.page(rows(s, "salaries", "expensesId", StubServer.str(e, "id"))));
            detail.add("expensesProgressList", ProjectApi.array(rows(s, "expensesprogress", "expensesId", StubServer.str(e, "id"))));
            return StubServer.ok(detail);
        });

        // The general contractor agrees to or rejects payments waiting for review: {id (one or more, comma separated), comment}.
        s.route("POST", "expenses/receive", c -> review(s, c, 1));
        s.route("POST", "expenses/reject", c -> review(s, c, 5));

        // model/FundStatisticsModel of the general contractor's payments: how many are paid (已发放),
        // being paid (支付中) and waiting for review, and per project the amount not rejected and the
        // number waiting.
        s.route("POST", "expenses/record", c -> {
            int paid = 0, paying = 0, waiting = 0;
            Map<String, JsonObject> projects = new LinkedHashMap<>();
            for (JsonObject e : funds(s, c.user())) {
                long status = StubServer.num(e, "status");
                if (status == 4) paid++;
                if (status == 1) paying++;
                if (status == 0) waiting++;
                String projectId = StubServer.str(e, "projectId");
                JsonObject p = projects.computeIfAbsent(projectId, k -> {
                    JsonObject m = new JsonObject();
                    m.addProperty("projectId", k);
                    m.addProperty("projectName", StubServer.str(s.find("projects", "id", k), "name"));
                    m.addProperty("wage", 0.0);
                    m.addProperty("waitCheck", 0);
                    return m;
                });
                if (status != 5) p.addProperty("wage", p.get("wage").getAsDouble() + amount(e));
                if (status == 0) p.addProperty("waitCheck", p.get("waitCheck").getAsInt() + 1);
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("paid", paid);
            stats.addProperty("wartPay", paying);
            stats.addProperty("wartCheck", waiting);
            stats.add("expenses", ProjectApi.array(projects.values()));
            return StubServer.ok(stats);
        });

        // model/ExpensesStaModel: the amounts agreed and not yet paid (支付中, 待发放) and those paid
        // (线下发放, 已发放), in all and changed this month.
        s.route("POST", "expenses/findStatistics", c -> {
            double due = 0, dueMonth = 0, paid = 0, paidMonth = 0;
            YearMonth month = YearMonth.now();
            for (JsonObject e : funds(s, c.user())) {
                long status = StubServer.num(e, "status");
                double amount = amount(e);
                boolean thisMonth = YearMonth.from(Instant.ofEpochMilli(StubServer.num(e, "updateTime")).atZone(ZoneId.systemDefault())).equals(month);
                if (status == 1 || status == 2) {
                    due += amount;
                    if (thisMonth) dueMonth += amount;
                } else if (status == 3 || status == 4) {
                    paid += amount;
                    if (thisMonth) paidMonth += amount;
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("amount", due);
            m.addProperty("amountMonth", dueMonth);
            m.addProperty("actualSalary", paid);
            m.addProperty("actualSalaryMonth", paidMonth);
            return StubServer.ok(m);
        });
        // endregion
    }

    // region contracts
    /** The user's biddings that have a winner. */
    private static List<JsonObject> awarded(StubServer s, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : ProjectApi.mine(s, user)) {
            if (StubServer.str(b, "laborId") != null || StubServer.str(b, "contractorId") != null) out.add(b);
        }
        return out;
    }

    /** The bidding's latest contract, or null. */
    private static JsonObject contractOf(StubServer s, JsonObject b) {
        return last(rows(s, "contracts", "biddingsId", StubServer.str(b, "id")));
    }

    /** The signature the user's side (a labour company's account, or the contractor) owes on the bidding's contract, or null. */
    static JsonObject pendingSign(StubServer s, JsonObject b, JsonObject user) {
        JsonObject contract = contractOf(s, b);
        if (contract == null || StubServer.num(contract, "status") != 2) return null;
        for (JsonObject sign : rows(s, "contractsigns", "contractId", StubServer.str(contract, "id"))) {
            if (StubServer.num(sign, "status") == 0 && signs(s, sign, user)) return sign;
        }
        return null;
    }

    private static boolean signs(StubServer s, JsonObject sign, JsonObject user) {
        String who = StubServer.num(user, "type") == 1 ? StubServer.str(ProjectApi.company(s, user), "id") : StubServer.str(user, "id");
        return who != null && who.equals(StubServer.str(sign, "contracter"));
    }

    /** A general contractor's user, other than the labour director, over one of their biddings. */
    private static boolean maySubmit(StubServer s, JsonObject b, JsonObject user) {
        return StubServer.num(user, "type") == 0 && StubServer.num(user, "role") != 2 && ProjectApi.mine(s, user).contains(b);
    }

    private static Object answer(StubServer s, Call c, boolean agree) {
        JsonObject sign = s.find("contractsigns", "id", c.param("id"));
        if (sign == null) return StubServer.fail("签约记录不存在");
        if (!signs(s, sign, c.user())) return StubServer.fail("无权审核该合同");
        if (StubServer.num(sign, "status") != 0) return StubServer.fail("该合同已审核");
        JsonObject contract = s.find("contracts", "id", StubServer.str(sign, "contractId"));
        JsonObject b = s.find("biddings", "id", StubServer.str(contract, "biddingsId"));
        long now = System.currentTimeMillis();
        sign.addProperty("status", agree ? 1 : 2);
        sign.addProperty("updateTime", now);
        contract.addProperty("status", agree ? 1 : 3);
        contract.addProperty("updateTime", now);
        b.addProperty("contractStatus", agree ? 1 : 3);
        JsonObject company = ProjectApi.company(s, c.user());
        JsonObject log = new JsonObject();
        log.addProperty("id", "cl" + StubServer.newId());
        log.addProperty("contractId", StubServer.str(contract, "id"));
        log.addProperty("biddingsId", StubServer.str(b, "id"));
        log.addProperty("roleName", company != null ? StubServer.str(company, "fullName") : StubServer.str(c.user(), "realname"));
        log.addProperty("status", agree ? 0 : 1);
        log.addProperty("summary", c.param("summary"));
        log.addProperty("createTime", now);
        log.addProperty("updateTime", now);
        s.table("contractlogs").add(log);
        return StubServer.ok(null);
    }

    /** "name:key;name:key" as {name, key} pairs; entries that are not one pair are skipped. */
    private static List<String[]> files(String attachments) {
        List<String[]> out = new ArrayList<>();
        if (attachments == null) return out;
        for (String entry : attachments.split(";")) {
            String[] pair = entry.split(":");
            if (pair.length == 2) out.add(pair);
        }
        return out;
    }
    // endregion

    // region funds
    /**
     * The payments a user sees, newest first: those on the user's biddings (ProjectApi.mine); a
     * worker's, the wage payments with a line of theirs.
     */
    private static List<JsonObject> funds(StubServer s, JsonObject user) {
        List<String> bids = new ArrayList<>();
        for (JsonObject b : ProjectApi.mine(s, user)) bids.add(StubServer.str(b, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : ProjectApi.sorted(s.table("expenses"))) {
            if (StubServer.num(user, "type") == 3 ? salaryOf(s, e, user) != null : bids.contains(StubServer.str(e, "biddingsId"))) out.add(e);
        }
        return out;
    }

    private static JsonObject salaryOf(StubServer s, JsonObject e, JsonObject user) {
        for (JsonObject line : rows(s, "salaries", "expensesId", StubServer.str(e, "id"))) {
            if (StubServer.str(user, "id").equals(StubServer.str(line, "userId"))) return line;
        }
        return null;
    }

    /** model/FundModel; a worker sees their own salary as the amount. */
    private static JsonObject fundModel(StubServer s, JsonObject e, JsonObject b, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("expenseId", StubServer.str(e, "id"));
        m.addProperty("expenseName", StubServer.str(e, "name"));
        m.addProperty("biddingsId", StubServer.str(b, "id"));
        m.addProperty("biddingsName", StubServer.str(b, "name"));
        m.addProperty("projectId", StubServer.str(b, "projectId"));
        m.addProperty("projectName", StubServer.str(b, "projectName"));
        JsonObject line = StubServer.num(user, "type") == 3 ? salaryOf(s, e, user) : null;
        m.add("amount", line != null ? line.get("salary") : e.get("amount"));
        m.addProperty("status", StubServer.num(e, "status"));
        return m;
    }

    private static List<JsonObject> biddingsOf(StubServer s, List<JsonObject> funds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : funds) {
            JsonObject b = s.find("biddings", "id", StubServer.str(e, "biddingsId"));
            if (!out.contains(b)) out.add(b);
        }
        return out;
    }

    /** model/ClerkTeamFilterModel list: the payments' projects, each with its biddings. */
    private static JsonArray projectGroups(StubServer s, List<JsonObject> funds) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject b : biddingsOf(s, funds)) {
            JsonObject g = groups.computeIfAbsent(StubServer.str(b, "projectId"), k -> {
                JsonObject m = new JsonObject();
                m.add("project", ProjectApi.item(k, StubServer.str(b, "projectName"), null));
                m.add("biddingsList", new JsonArray());
                return m;
            });
            g.getAsJsonArray("biddingsList").add(ProjectApi.item(StubServer.str(b, "id"), StubServer.str(b, "name"), null));
        }
        return ProjectApi.array(groups.values());
    }

    /** The fund statuses, "全部" (id all, value -1) first. */
    private static JsonArray fundStatuses() {
        JsonArray out = new JsonArray();
        out.add(ProjectApi.item("all", "全部", "-1"));
        out.addAll(ProjectApi.statuses(FUND_STATUS));
        return out;
    }

    private static Object review(StubServer s, Call c, int status) {
        List<JsonObject> mine = funds(s, c.user());
        List<JsonObject> todo = new ArrayList<>();
        for (String id : String.valueOf(c.param("id")).split(",")) {
            JsonObject e = s.find("expenses", "id", id.trim());
            if (e == null || StubServer.num(c.user(), "type") != 0 || !mine.contains(e)) return StubServer.fail("无权审核该款项");
            if (StubServer.num(e, "status") != 0) return StubServer.fail("该款项已审核");
            todo.add(e);
        }
        long now = System.currentTimeMillis();
        for (JsonObject e : todo) {
            e.addProperty("status", status);
            e.addProperty("updateTime", now);
            JsonObject p = new JsonObject();
            p.addProperty("id", "fp" + StubServer.newId());
            p.addProperty("expensesId", StubServer.str(e, "id"));
            p.addProperty("status", status);
            p.addProperty("comment", c.param("comment"));
            p.addProperty("createor", StubServer.str(c.user(), "realname"));
            p.addProperty("userType", 3);
            p.addProperty("createTime", now);
            p.addProperty("updateTime", now);
            s.table("expensesprogress").add(p);
        }
        return StubServer.ok(null);
    }
    // endregion

    private static double amount(JsonObject e) {
        return e.has("amount") ? e.get("amount").getAsDouble() : 0;
    }

    /** Rows of a table whose field equals value, in table order (oldest first). */
    private static List<JsonObject> rows(StubServer s, String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.table(table)) if (value != null && value.equals(StubServer.str(row, field))) out.add(row);
        return out;
    }

    private static JsonObject last(List<JsonObject> rows) {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }
}
